# Unity type template: the OnOff instances, their resources and their status words.
class OnOff_Template:
    def process(self, deviceType):
        thePlugin.writeHeader('<VariablesExchangeFile type="OnOff">')
        thePlugin.writeFooter('</VariablesExchangeFile><!-- OnOff -->')
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            thePlugin.writeResourceInfo('<resource name="%s_DL"/>' % name)
            thePlugin.writeInstanceInfo('<FBInstance name="%s" type="CPC_FB_ONOFF"/>' % name)
            thePlugin.writeVariable('<variables name="%s_StsReg02" typeName="WORD" topologicalAddress="%s"/>' % (name, thePlugin.computeAddress(name + "_StsReg02")))
