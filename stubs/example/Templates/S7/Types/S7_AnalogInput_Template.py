# S7 type template of an optimized type: its instances live in the type's manual request DB.
class AnalogInput_Template:
    def process(self, deviceType, families):
        thePlugin.writeInstanceInfo("// AnalogInput: %d bytes of manual requests in DB%d\n"
            % (int(thePlugin.getTypeMemorySize("WORD")) + int(thePlugin.getTypeMemorySize("REAL")), thePlugin.getAddress("DB_AI_ManRequest")))
        thePlugin.writeInstanceInfo("FUNCTION FC_AI : VOID\n")
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeInstanceInfo("    CPC_FB_AI(Manreg01 := %s.ManReg01); // %s\n" % (thePlugin.s7db_ref(name, "AnalogInput"), instance.getAttributeData("DeviceIdentification:Description")))
        thePlugin.writeInstanceInfo("END_FUNCTION\n")
