# Dependent section template: the dependent logic program of a device under its master PCO.
import logic_helpers

class DL_Program_Template:
    def process(self, device, section, pcoOrder, sectionOrder):
        thePlugin.writeSectionDesc(logic_helpers.sectionDescription(device, section, pcoOrder, sectionOrder))
        thePlugin.writeProgram('<program section="%s_DL">%s_AuOnR := TRUE;</program>' % (device.getDeviceName(), device.getDeviceName()))
