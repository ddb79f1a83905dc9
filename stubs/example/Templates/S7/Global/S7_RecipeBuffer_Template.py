# S7 recipe template: the recipe buffer DBs, sized by the PLC's recipe parameters.
class RecipeBuffer_Template:
    def process(self, specs, config):
        thePlugin.writeRecipesInfo("DATA_BLOCK DB_RECIPES\nSTRUCT\n")
        thePlugin.writeRecipesInfo("    Header : ARRAY[1..%s] OF DINT;\n" % config.getPLCParameter("RecipeParameters:HeaderBufferSize"))
        thePlugin.writeRecipesInfo("    Buffer : ARRAY[1..%s] OF WORD;\n" % config.getPLCParameter("RecipeParameters:BufferSize"))
        thePlugin.writeRecipesInfo("END_STRUCT\nBEGIN\nEND_DATA_BLOCK\n")
