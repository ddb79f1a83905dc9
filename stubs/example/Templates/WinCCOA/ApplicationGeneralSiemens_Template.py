# WinCC OA application general template of a Siemens PLC: the file header and the PLC declaration.
class ApplicationGeneral_Template:
    def process(self, config):
        thePlugin.writeDBHeader("# WinCC OA instance DB of %s" % config.getApplicationParameter("ApplicationName"))
        thePlugin.writePlcDeclaration("PLC;PLC_S7;Siemens;%s;TSPP DB%s;" % (config.getPLCParameter("PLCType"), thePlugin.getResourceAddress("TSPP_UNICOS_DB")))
