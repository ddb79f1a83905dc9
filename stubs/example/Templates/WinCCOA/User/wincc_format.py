# User module of the WinCC OA templates, imported from the user templates folder.
def line(*fields):
    return u";".join([unicode(field) for field in fields]) + u";"
