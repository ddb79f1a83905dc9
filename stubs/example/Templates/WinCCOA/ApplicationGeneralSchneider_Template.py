# WinCC OA application general template of a Schneider PLC: the file header and the PLC declaration with its recipe buffers.
class ApplicationGeneral_Template:
    def process(self, config, headerBufferSize, bufferSize, timeout):
        thePlugin.writeDBHeader("# WinCC OA instance DB of %s" % config.getApplicationParameter("ApplicationName"))
        thePlugin.writePlcDeclaration("PLC;PLC_UNITY;Schneider;%s;recipes %s/%s words, timeout %s s;" % (config.getPLCParameter("PLCType"), headerBufferSize, bufferSize, timeout))
