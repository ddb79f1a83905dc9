# Unity type template of the master type: its header and footer win, and it declares the tasks.
class ProcessControlObject_Template:
    def process(self, deviceType):
        thePlugin.writeHeader('<VariablesExchangeFile type="ProcessControlObject">')
        thePlugin.writeFooter('</VariablesExchangeFile><!-- ProcessControlObject -->')
        thePlugin.writeLogicConfHeader('<logicConf>')
        thePlugin.writeTaskDescHeader('<tasks>')
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeTaskDescInfo('<task name="%s" period="%s"/>' % (name, instance.getAttributeData("FEDeviceParameters:SamplingTime")))
            thePlugin.writeInstanceInfo('<FBInstance name="%s" type="CPC_FB_PCO"/>' % name)
            thePlugin.writeVariable('<variables name="%s_OpMoSt" typeName="REAL" topologicalAddress="%s"/>' % (name, thePlugin.computeAddress(name + "_OpMoSt")))
        thePlugin.writeTaskDescFooter('</tasks>')
        thePlugin.writeLogicConfFooter('</logicConf>')
