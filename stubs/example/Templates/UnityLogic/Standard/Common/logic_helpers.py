# Helper module of the Unity logic templates, imported from the standard common folder.
def sectionDescription(device, section, pcoOrder, sectionOrder):
    return '<section name="%s_%s" order="%s" pcoOrder="%s"/>' % (device.getDeviceName(), section.getSectionType(), sectionOrder, pcoOrder)
