# Unity recipe buffer template: the recipe buffers, sized by the Schneider memory mapper.
class RecipeBuffer_Template:
    def process(self, headerBufferSize, bufferSize, timeout):
        thePlugin.writeCommFileVariables('<variables name="RecipeHeader" typeName="ARRAY[1..%s] OF WORD"/>' % headerBufferSize)
        thePlugin.writeCommFileVariables('<variables name="RecipeBuffer" typeName="ARRAY[1..%s] OF WORD"/>' % bufferSize)
        thePlugin.writeCommFileVariables('<variables name="RecipeTimeout" typeName="TIME" value="T#%sS"/>' % timeout)
