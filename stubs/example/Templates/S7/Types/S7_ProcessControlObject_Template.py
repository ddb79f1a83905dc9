# S7 type template of the process control objects: their instance DBs and their logic sections.
class ProcessControlObject_Template:
    def process(self, deviceType, families):
        thePlugin.writeInstanceInfo("FUNCTION FC_PCO : VOID\n")
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeInstanceInfo("    CPC_FB_PCO.%s%s(); %s_CL(); // FC%s\n" % (thePlugin.s7db_id(name), name, name, thePlugin.getResourceAddress(name + "_CL")))
        thePlugin.writeInstanceInfo("END_FUNCTION\n")
