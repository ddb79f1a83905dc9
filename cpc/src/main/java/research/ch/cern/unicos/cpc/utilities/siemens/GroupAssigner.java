package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;

/**
 * Assigns the instances whose specification gives a sampling time
 * (FEDeviceParameters:SamplingTime) to groups: one group per distinct sampling time, numbered
 * from 1 in ascending sampling time.
 */
public class GroupAssigner
{

  /** The specification attribute holding the sampling time in seconds. */
  public static final String SAMPLING_TIME = "FEDeviceParameters:SamplingTime";

  /** The sampling time of each group, group 1 first. */
  private List<Float> groupTsamp = new ArrayList<Float>();

  /**
   * Class constructor.
   * 
   * @param theUnicosProject the specification.
   */
  public GroupAssigner(IInstancesFacade theUnicosProject)
  {
    groupTsamp.addAll(new TreeSet<Float>(samplingTimes(theUnicosProject)));
  }

  /**
   * The sampling times given by the instances of the specification, in instance order.
   */
  private static List<Float> samplingTimes(IInstancesFacade theUnicosProject)
  {
    List<Float> times = new ArrayList<Float>();
    for (IDeviceType deviceType : theUnicosProject.getAllDeviceTypes())
    {
      for (IDeviceInstance instance : deviceType.getAllDeviceTypeInstances())
      {
        String samplingTime = instance.getAttributeData(SAMPLING_TIME).trim();
        if (!samplingTime.equals(""))
        {
          times.add(Float.valueOf(samplingTime));
        }
      }
    }
    return times;
  }

  /**
   * @return the number of groups.
   */
  public int getGroupMaxNb()
  {
    return groupTsamp.size();
  }

  /**
   * @param theUnicosProject the specification.
   * @return the number of its instances assigned to a group.
   */
  public int getGroupComponentsNb(IInstancesFacade theUnicosProject)
  {
    int count = 0;
    for (Float samplingTime : samplingTimes(theUnicosProject))
    {
      if (groupTsamp.contains(samplingTime))
      {
        count++;
      }
    }
    return count;
  }

  /**
   * @param group the group number, from 1.
   * @return the sampling time of the group.
   * @throws Exception if the group does not exist.
   */
  public float getTsamp(int group) throws Exception
  {
    if (group < 1 || group > groupTsamp.size())
    {
      throw new Exception("The group " + group + " does not exist: there are " + groupTsamp.size() + " groups.");
    }
    return groupTsamp.get(group - 1);
  }
}
