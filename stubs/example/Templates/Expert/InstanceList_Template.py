# Expert template: lists the instances of each device type of the specification.
import os
from research.ch.cern.unicos.utilities import AbsolutePathBuilder, XMLInstancesFacade

class InstanceList_Template:
    def process(self, *params):
        if not os.path.isdir(outputFolder):
            os.makedirs(outputFolder)
        out = open(os.path.join(outputFolder, "InstanceList.txt"), "w")
        for deviceType in XMLInstancesFacade(AbsolutePathBuilder.getApplicationPathParameter("SpecificationFile")).getAllDeviceTypes():
            names = [i.getAttributeData("DeviceIdentification:Name") for i in deviceType.getAllDeviceTypeInstances()]
            out.write("%s (%d): %s\n" % (deviceType.getDeviceTypeName(), len(names), ", ".join(names)))
        out.close()
