# WinCC OA type template: the PCOs with the address of their option mode.
from wincc_format import line

class ProcessControlObject_Template:
    def process(self, deviceType):
        thePlugin.writeDeleteStatement("DELETE;ProcessControlObject;")
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeInstanceInfo(line("ProcessControlObject", name, thePlugin.computeAddress(name + "_OpMoSt")))
