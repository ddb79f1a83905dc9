# WinCC OA type template: the OnOff instances with the devices they are linked to.
from wincc_format import line

class OnOff_Template:
    def process(self, deviceType):
        thePlugin.writeDeleteStatement("DELETE;OnOff;")
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            linked = thePlugin.appendLinkedDevice(name, instance.getAttributeData("LogicDeviceDefinitions:Master"))
            thePlugin.writeInstanceInfo(line("OnOff", name, linked, thePlugin.computeAddress(name + "_StsReg01")))
