# Unity logic versioning template: the file's header and footer, with the application name.
class VersionNumbers_Template:
    def process(self, specs, config):
        thePlugin.writeHeader('<FEFExchangeFile application="%s">' % config.getApplicationParameter("ApplicationName"))
        thePlugin.writeSectionDescHeader('<sections>')
        thePlugin.writeSectionDescFooter('</sections>')
        thePlugin.writeFooter('<programs>')
        thePlugin.writeVariableHeader('</programs><dataBlock>')
        thePlugin.writeVariableFooter('</dataBlock></FEFExchangeFile>')
