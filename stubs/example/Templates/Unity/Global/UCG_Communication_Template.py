# Unity communication template: the status zones that the SCADA reads.
class Communication_Template:
    def process(self, config):
        thePlugin.writeCommFileHeader('<STExchangeFile>')
        thePlugin.writeCommFileFooter('</STExchangeFile>')
        thePlugin.writeCommFileProgram('<program name="Communication">')
        thePlugin.writeCommFileProgram('SEND_STATUS(lastBinary := %%MW%s, firstAnalog := %%MW%s, lastAnalog := %%MW%s);'
            % (thePlugin.getLastBinaryStatusAddress(), thePlugin.getFirstAnalogStatusAddress(), thePlugin.getLastAnalogStatusAddress()))
        thePlugin.writeCommFileProgram('</program>')
        thePlugin.writeCommFileVariablesHeader('<dataBlock>')
        thePlugin.writeCommFileVariablesFooter('</dataBlock>')
