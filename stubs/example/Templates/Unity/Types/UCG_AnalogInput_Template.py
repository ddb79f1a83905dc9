# Unity type template: the AnalogInput instances with the addresses of their status pins.
class AnalogInput_Template:
    def process(self, deviceType):
        thePlugin.writeHeader('<VariablesExchangeFile type="AnalogInput">')
        thePlugin.writeFooter('</VariablesExchangeFile><!-- AnalogInput -->')
        thePlugin.writeMappedVariableHeader('<MappedVariables>')
        thePlugin.writeMappedVariableFooter('</MappedVariables>')
        thePlugin.writeVariableHeader('<dataBlock>')
        thePlugin.writeVariableFooter('</dataBlock>')
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeInstanceInfo('<FBInstance name="%s" type="CPC_FB_AI"/>' % name)
            for pin, pinType in [("StsReg01", "WORD"), ("PosSt", "REAL")]:
                thePlugin.writeVariable('<variables name="%s_%s" typeName="%s" topologicalAddress="%s"/>' % (name, pin, pinType, thePlugin.computeAddress(name + "_" + pin)))
