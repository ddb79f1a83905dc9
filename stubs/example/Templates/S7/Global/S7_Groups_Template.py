# S7 global template: the sampling groups and the status tables sent.
class Groups_Template:
    def process(self, specs, config, allTypes):
        thePlugin.writeInstanceInfoglobal("// %d sampling groups, %d grouped devices, %d status tables" % (thePlugin.getGroupMaxNb(), thePlugin.getGroupComponentsNb(), thePlugin.getSumNbStatusTable()))
        for group in range(1, thePlugin.getGroupMaxNb() + 1):
            thePlugin.writeInstanceInfoglobal("GROUP_%d := T#%dMS;" % (group, int(round(thePlugin.getTsamp(group) * 1000))))
