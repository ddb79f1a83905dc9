# WinCC OA type template: the AnalogInput instances with their expert names and pin addresses.
from wincc_format import line

class AnalogInput_Template:
    def process(self, deviceType):
        thePlugin.writeDeleteStatement("DELETE;AnalogInput;")
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeInstanceInfo(line("AnalogInput", name, thePlugin.getLinkedExpertName(name, "AnalogInput"), u"\u00b0C",
                thePlugin.computeAddress(name + "_StsReg01"), thePlugin.computeAddress(name + "_PosSt")))
