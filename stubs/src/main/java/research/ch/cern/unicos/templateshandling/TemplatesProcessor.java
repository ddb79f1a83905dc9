// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Stand-in for the host's template processor. A template is a Jython file defining the class
 * &lt;name&gt;_Template; the file runs with the plug-in bound as the global thePlugin and the fields
 * that the plug-in's class declares bound under their names, then the class is created and its
 * process(*params) called. A template error is not caught here.
 */
public class TemplatesProcessor {
  private static TemplatesProcessor instance = null;

  private final PySystemState systemState;
  private Object plugin = null;

  private TemplatesProcessor() {
    Properties properties = new Properties();
    properties.setProperty("python.import.site", "false");
    PySystemState.initialize(System.getProperties(), properties, new String[0]);
    systemState = new PySystemState();
    // Imported template modules are not compiled into the templates' folders.
    systemState.dont_write_bytecode = true;
  }

  public static synchronized TemplatesProcessor getInstance() {
    if (instance == null) {
      instance = new TemplatesProcessor();
    }
    return instance;
  }

  /** Binds the plug-in that runs the generation. */
  public void setPlugin(Object plugin) {
    this.plugin = plugin;
  }

  /** Adds a folder to the Jython import path. */
  public void addSystemPath(File folder) {
    PyString path = new PyString(folder.getAbsolutePath());
    if (!systemState.path.__contains__(path)) {
      systemState.path.append(path);
    }
  }

  public void processUnicosTemplate(String path, String name) {
    processUnicosTemplate(path, name, null, new Object[0]);
  }

  public void processUnicosTemplate(String path, String name, Object[] parameters) {
    processUnicosTemplate(path, name, null, parameters);
  }

  /** Runs the template, then the user logic file (if any) in the same namespace. */
  public void processUnicosTemplate(String path, String name, File userLogic, Object[] parameters) {
    PythonInterpreter interpreter = new PythonInterpreter(null, systemState);
    interpreter.set("thePlugin", plugin);
    for (Field field : plugin.getClass().getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        try {
          field.setAccessible(true);
          interpreter.set(field.getName(), field.get(plugin));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    interpreter.execfile(path);
    if (userLogic != null) {
      interpreter.execfile(userLogic.getPath());
    }
    PyObject template = interpreter.get(name + "_Template").__call__();
    PyObject[] arguments = new PyObject[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      arguments[i] = Py.java2py(parameters[i]);
    }
    template.invoke("process", arguments);
  }
}
