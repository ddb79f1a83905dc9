# S7 type template of a non-optimized type: each instance is its own instance DB.
class OnOff_Template:
    def process(self, deviceType, families):
        thePlugin.writeInstanceInfo("FUNCTION FC_ONOFF : VOID\n")
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeInstanceInfo("    CPC_FB_ONOFF.%s(); // DB%d\n" % (thePlugin.s7db_ref(name, "OnOff"), thePlugin.getAddress(name)))
        thePlugin.writeInstanceInfo("END_FUNCTION\n")
