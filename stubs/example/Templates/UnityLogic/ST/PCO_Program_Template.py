# PCO section template: the program of a PCO, with the user logic of its user logic file if any.
import logic_helpers

def userLogic(name):
    return "(* no user logic *)"

class PCO_Program_Template:
    def process(self, pco, section, pcoOrder, sectionOrder):
        name = pco.getDeviceName()
        thePlugin.writeSectionDesc(logic_helpers.sectionDescription(pco, section, pcoOrder, sectionOrder))
        thePlugin.writeProgram('<program section="%s_PCO_Program">%s</program>' % (name, userLogic(name)))
        thePlugin.writeVariable('<variables name="%s_RunOSt" typeName="BOOL"/>' % name)
