# Unity versioning template: the application and PLC that the generated file is for.
class VersionNumbers_Template:
    def process(self, specs, config):
        thePlugin.writeResourceInfo('<version application="%s" plc="%s"/>' % (config.getApplicationParameter("ApplicationName"), config.getPLCParameter("PLCType")))
