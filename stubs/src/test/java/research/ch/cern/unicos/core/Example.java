package research.ch.cern.unicos.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Test helper shared by the modules: the example data in a temporary folder, and a generation
 * started through the launcher with its console output captured.
 */
public final class Example {
  private Example() {
  }

  /** Copies stubs/example (less its output) into the folder. */
  public static Path copy(Path dir) throws IOException {
    Path source = Paths.get("../stubs/example");
    try (Stream<Path> files = Files.walk(source)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Path target = dir.resolve(source.relativize(file).toString());
        if (file.toString().contains("Output")) {
          continue;
        }
        if (Files.isDirectory(file)) {
          Files.createDirectories(target);
        } else {
          Files.copy(file, target);
        }
      }
    }
    return dir;
  }

  /** Replaces a regular expression in a file of the folder. */
  public static void edit(Path file, String regex, String replacement) throws IOException {
    Files.writeString(file, Files.readString(file).replaceAll(regex, replacement));
  }

  /** Runs the plug-in as the launcher does; returns the console output and the error count. */
  public static String run(Path config, Class<?> plugin) throws Exception {
    PrintStream console = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true, "UTF-8"));
    int errors;
    try {
      errors = CoreManager.run(config.toString(), plugin.getName());
    } finally {
      System.setOut(console);
    }
    String text = log.toString("UTF-8");
    console.print(text);
    return text + "errors: " + errors + "\n";
  }
}
