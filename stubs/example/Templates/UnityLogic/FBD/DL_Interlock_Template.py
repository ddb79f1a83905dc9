# Dependent section template: the interlock of a device; its program is left out when not generated.
import logic_helpers

class DL_Interlock_Template:
    def process(self, device, section, pcoOrder, sectionOrder):
        thePlugin.writeSectionDesc(logic_helpers.sectionDescription(device, section, pcoOrder, sectionOrder))
        thePlugin.writeProgram('<program section="%s_IL">%s_StartI := FALSE;</program>' % (device.getDeviceName(), device.getDeviceName()))
        thePlugin.writeVariable('<variables name="%s_StartI" typeName="BOOL"/>' % device.getDeviceName())
