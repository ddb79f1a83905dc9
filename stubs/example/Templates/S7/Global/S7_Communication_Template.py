# S7 global template: the status DBs that the TSPP block sends.
class Communication_Template:
    def process(self, specs, config, allTypes):
        for db in thePlugin.getListDBComm():
            thePlugin.writeInstanceInfoglobal("DB_%s_Status_%s: %d bytes per instance // %s" % (db.getCat(), db.getName(), db.getSizeObject(), db.getComment()))
