# Expert template: summarises the application and its PLC from the configuration.
import os
from research.ch.cern.unicos.core import CoreManager

class PLCSummary_Template:
    def process(self, *params):
        if not os.path.isdir(outputFolder):
            os.makedirs(outputFolder)
        config = CoreManager.getITechnicalParameters().getXMLConfigMapper()
        out = open(os.path.join(outputFolder, "PLCSummary.txt"), "w")
        out.write("Application: %s\n" % config.getApplicationParameter("ApplicationName"))
        out.write("PLC manufacturer: %s\n" % config.getPLCManufacturer())
        out.write("PLC type: %s\n" % config.getPLCParameter("PLCType"))
        out.close()
