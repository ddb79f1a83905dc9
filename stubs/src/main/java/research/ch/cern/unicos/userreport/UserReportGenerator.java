// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.userreport;

/**
 * Stand-in for the host's user report: only the message kinds that the plug-ins log with.
 */
public class UserReportGenerator {
  public enum type { DATA, PROGRAM }
}
