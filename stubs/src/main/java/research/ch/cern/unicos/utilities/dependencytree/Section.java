// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities.dependencytree;

/**
 * Stand-in for the host's logic section of a device: its type, template, generate flag and
 * optional user logic file.
 */
public class Section {
  private final String sectionType;
  private final String filePath;
  private final boolean generateSection;
  private final String userLogicFilePath;

  Section(String sectionType, String filePath, boolean generateSection, String userLogicFilePath) {
    this.sectionType = sectionType;
    this.filePath = filePath;
    this.generateSection = generateSection;
    this.userLogicFilePath = userLogicFilePath;
  }

  public String getSectionType() {
    return sectionType;
  }

  public String getFilePath() {
    return filePath;
  }

  public boolean getGenerateSection() {
    return generateSection;
  }

  public String getUserLogicFilePath() {
    return userLogicFilePath;
  }
}
