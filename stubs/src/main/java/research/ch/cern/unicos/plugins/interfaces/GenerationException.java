// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.plugins.interfaces;

/**
 * Stand-in for the host's generation error: a message and an optional advice for the user.
 */
public class GenerationException extends Exception {
  private static final long serialVersionUID = 1L;

  private final String advice;

  public GenerationException(String message) {
    this(message, null);
  }

  public GenerationException(String message, String advice) {
    super(message);
    this.advice = advice;
  }

  public String getAdvice() {
    return advice;
  }
}
