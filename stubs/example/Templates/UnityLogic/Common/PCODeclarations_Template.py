# PCO declaration script: one declaration per PCO, numbered from the first FM id.
class PCODeclarations_Template:
    def process(self, pcos, firstId):
        for pco in pcos:
            thePlugin.writePcoDeclaration('<PCO name="%s" id="%d"/>' % (pco.getDeviceName(), firstId + pco.getId()))
