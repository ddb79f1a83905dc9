# User logic of the PCO_01 program section: runs after the template and replaces its user logic.
def userLogic(name):
    return "%s_AuAuMoR := TRUE; (* user logic *)" % name
