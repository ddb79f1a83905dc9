# IO commissioning template: one spreadsheet row per instance of the specification.
class IOCommissioning_Template:
    def process(self, specs):
        thePlugin.writeCommissioningInfo('<Workbook xmlns="urn:schemas-microsoft-com:office:spreadsheet"><Worksheet ss:Name="IO"><Table>')
        for deviceType in specs.getAllDeviceTypes():
            for instance in deviceType.getAllDeviceTypeInstances():
                thePlugin.writeCommissioningInfo('<Row><Cell><Data ss:Type="String">%s</Data></Cell><Cell><Data ss:Type="String">%s</Data></Cell><Cell><Data ss:Type="String">%s</Data></Cell></Row>'
                    % (deviceType.getDeviceTypeName(), instance.getAttributeData("DeviceIdentification:Name"), instance.getAttributeData("DeviceIdentification:Description")))
        thePlugin.writeCommissioningInfo('</Table></Worksheet></Workbook>')
