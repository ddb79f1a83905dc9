# PCO section template: the description section of a PCO.
import logic_helpers

class PCO_Description_Template:
    def process(self, pco, section, pcoOrder, sectionOrder):
        thePlugin.writeSectionDesc(logic_helpers.sectionDescription(pco, section, pcoOrder, sectionOrder))
