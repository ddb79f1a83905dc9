package research.ch.cern.unicos.plugins.winccoaicg;

import java.io.File;
import java.util.Map;
import java.util.Vector;

import research.ch.cern.unicos.cpc.plugins.AScadaGenerator;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Generates the WinCC OA instances file: templates fill per-section buffers, which are then
 * written in a fixed order to one file.
 */
public class WinCCOAInstanceCodeGenerator extends AScadaGenerator implements IPlugin {
	/**
	 * This id prefixes every configuration parameter path, e.g.
	 * "WinCCOAInstanceCodeGenerator:Templates:TemplatesFolder".
	 */
	public static final String pluginId = "WinCCOAInstanceCodeGenerator"; //$NON-NLS-1$

	// The output instances file in WinCC OA format
	private File theOutputDBFile = null;

	// The file that contains the general generation rules of Application
	private String theApplicationGeneralGenerationRules = null;

	// The folder that has the templates necessary for the generation process
	private String templatesFolder;

	// The folder that has the Type related instances templates
	private String typeSpecificTemplatesFolder;

	// The folder that has the User-Defined instances templates
	private String userSpecificTemplatesFolder;

	// Map that has the UnicosTypes to be generated
	private Map<String, Object> theUNICOSTypesToProcess;

	// The vector buffers used to write the output file
	// Header section
	private Vector<String> theVectorBuffer_Begin = new Vector<String>();

	// PLC declarations section
	private Vector<String> theVectorBuffer_PlcDeclarations = new Vector<String>();

	// PLC communication declarations section
	private Vector<String> theVectorBuffer_PlcComDeclarations = new Vector<String>();

	// Delete statements section
	private Vector<String> theVectorBuffer_DeleteStatements = new Vector<String>();

	// The generation processor
	private GenerationProcessor theGenerationProcessor = null;

	// The helper used for the persistency browsing
	private XMLConfigMapper theXMLConfigMapper = null;

	/**
	 * The UNICOS project facade.
	 */
	protected IInstancesFacade theUnicosProject = null;

	// Constructor
	public WinCCOAInstanceCodeGenerator() {
		theGenerationProcessor = GenerationProcessor.getInstance();
	}

	/**
	 * Get the plugin manager.
	 *
	 * @return the plugin.
	 */
	public static IPlugin getPluginManager() {
		// Created on the first call, and the same instance is returned afterwards.
		if (mySelf == null) {
			mySelf = new WinCCOAInstanceCodeGenerator();
		}
		return mySelf;
	}

	/**
	 * This function set up the connection to the current generation. It initializes the private members used for persistency data.
	 *
	 * @throws Exception
	 *             when a error happens.
	 */
	@Override
	protected void reconnectConfiguration() throws Exception {
		// Update XMLConfig helper used for the persistency access
		theXMLConfigMapper = super.getXMLConfig();

		// Update the unicosProject
		theUnicosProject = super.getUnicosProject();

		// Initialization of the templates folder(s)
		// Templates Folder
		templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:TemplatesFolder"); //$NON-NLS-1$

		// Templates Type Folder
		typeSpecificTemplatesFolder = templatesFolder + theXMLConfigMapper.getTechnicalParameter(getId() + ":Templates:DBFile:TypeTemplatesFolder"); //$NON-NLS-1$
		// Ends the folder with a separator so that appending a file name gives a path inside it,
		// e.g. "Types" becomes "Types/" on Unix.
		if (!typeSpecificTemplatesFolder.endsWith("/") && !typeSpecificTemplatesFolder.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			typeSpecificTemplatesFolder += File.separator;
		}

		// User Templates Folder
		userSpecificTemplatesFolder = templatesFolder + theXMLConfigMapper.getTechnicalParameter(getId() + ":Templates:DBFile:UserTemplatesFolder"); //$NON-NLS-1$
		if (!userSpecificTemplatesFolder.endsWith("/") && !userSpecificTemplatesFolder.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			userSpecificTemplatesFolder += File.separator;
		}
		TemplatesProcessor.getInstance().addSystemPath(new File(userSpecificTemplatesFolder));

		// This must run after templatesFolder and theXMLConfigMapper are set, because it reads
		// both.
		setApplicationGeneralGenerationRulesUrl();

		// Set the output path where the DB file will be created and its file name
		setOutputSettings();

		// Get the list of UNICOS Types that will be processed
		theUNICOSTypesToProcess = theXMLConfigMapper.getTechnicalParametersMap(getId() + ":UNICOSTypesToProcess"); //$NON-NLS-1$
	}

	/**
	 * Set the generation output settings (path, file name).
	 */
	private void setOutputSettings() throws Exception {
		// The output path
		String parameter = getId() + ":OutputParameters:OutputFolder";
		String theOutputDirectoryName = AbsolutePathBuilder.getTechnicalPathParameter(parameter);

		// Check output parameters of the generation
		if (theOutputDirectoryName == null || theOutputDirectoryName.equals("")) { //$NON-NLS-1$
			// An empty output folder stops the generation before any folder or file is touched.
			throw new GenerationException("The output folder parameter must not be empty: " + parameter);
		}
		// A separator is appended unconditionally, e.g. "out" plus "db.txt" gives "out/db.txt".
		theOutputDirectoryName += File.separator;

		File outputDir = new File(theOutputDirectoryName);
		if (!outputDir.exists()) {
			// Create the output folder if not existing the output folder path
			outputDir.mkdirs();
		}

		parameter = getId() + ":OutputParameters:DBFileName";
		// The file name
		String theOutputDBFileName = theXMLConfigMapper.getTechnicalParameter(parameter);
		if (theOutputDBFileName == null || theOutputDBFileName.equals("")) {
			throw new GenerationException("The DB file parameter must not be empty: " + parameter);
		}

		// The full path of file name
		theOutputDBFile = new File(theOutputDirectoryName + theOutputDBFileName);
	}

	/**
	 * Set the rules for the general application data.
	 *
	 * @throws Exception
	 *             when a problem appears
	 */
	private void setApplicationGeneralGenerationRulesUrl() throws Exception {
		String theApplicationGenerationRulesPath = "";
		String thePlcManufacturer = this.getPlcManufacturer();
		String parameterPath = "";

		// Each manufacturer has its own rules file
		if (thePlcManufacturer.equalsIgnoreCase("SCHNEIDER")) {
			parameterPath = getId() + ":Templates:DBFile:ApplicationGeneralSchneider";
		} else if (thePlcManufacturer.equalsIgnoreCase("SIEMENS")) {
			parameterPath = getId() + ":Templates:DBFile:ApplicationGeneralSiemens";
		}

		theApplicationGenerationRulesPath = theXMLConfigMapper.getTechnicalParameter(parameterPath);
		// A value of "none" in any case counts as unset, so the rules file is mandatory for every
		// manufacturer.
		if (theApplicationGenerationRulesPath != null && !theApplicationGenerationRulesPath.equals("") && !theApplicationGenerationRulesPath.equalsIgnoreCase("none")) {
			theApplicationGenerationRulesPath = templatesFolder + theApplicationGenerationRulesPath;

			// The rules file must exist
			File file = new File(theApplicationGenerationRulesPath);
			if (file.exists()) {
				theApplicationGeneralGenerationRules = file.getAbsolutePath();
			} else {
				throw new GenerationException("The application general DB rules file does not exist.",
						"Verify the existance of the file: " + file.getAbsolutePath());
			}
		} else {
			throw new GenerationException("The application general DB rules parameter must not be empty: " + parameterPath);
		}
	}

	/**
	 * This function generates the DB memory file.
	 *
	 * @return total number of generated lines
	 */
	private int generateDBFile() throws Exception {
		try {
			// Only generate DB if devices are selected
			if (false == areDeviceTypesSelected(theUNICOSTypesToProcess)) {
				// If NO DEVICE TYPES selected
				writeWarningInUABLog("The instances file will not be generated (no device types selected)");
				return -1;
			}

			// Adding general application rules to DB
			String plcManufacturer = getPlcManufacturer();
			if (plcManufacturer.toLowerCase().equals("siemens")) {
				theGenerationProcessor.processUnicosTemplate(theApplicationGeneralGenerationRules, "ApplicationGeneral", new Object[] { theXMLConfigMapper });
			} else {
				// Recipe Settings
				String headerBufferSize = ((SchneiderPLCMemoryMapper) getPLCMemoryMapper()).getRecipeHeaderBufferSize().toString();
				String bufferSize = ((SchneiderPLCMemoryMapper) getPLCMemoryMapper()).getRecipeBufferSize().toString();
				String timeout = theXMLConfigMapper.getPLCParameter("RecipeParameters:ActivationTimeout");

				// The template reads its arguments by position: config mapper, header buffer size,
				// buffer size, activation timeout.
				theGenerationProcessor.processUnicosTemplate(theApplicationGeneralGenerationRules, "ApplicationGeneral", new Object[] { theXMLConfigMapper, headerBufferSize, bufferSize,
				timeout, });
			}

			// Intermediate generation progress status
			setGenerationPercentage(50.0);
			// Get the templates prefix
			String templatesPrefix = theXMLConfigMapper.getTechnicalParameter(getId() + ":GeneralData:TemplatesPrefix"); //$NON-NLS-1$

			// This generator is passed in so the type templates can reach its write methods and
			// helpers such as getLinkedExpertName.
			theGenerationProcessor.processDeviceTypeInstanceTemplates(theUNICOSTypesToProcess, templatesPrefix, typeSpecificTemplatesFolder, theUnicosProject, this, new Object[] {});

			// Intermediate generation progress status
			setGenerationPercentage(90.0);
			return writeOutputDBFile();
		} catch (InterruptedException e) {
			clearInterruptGeneration();
			return -1;
		}
	}

	/**
	 * Writes all the buffers into the output DB file.
	 *
	 * @return total number of written lines
	 * @throws Exception
	 *             when a problem appears
	 */
	private int writeOutputDBFile() throws Exception {
		// Create a single buffer with all the contributions
		StringBuilder sb = new StringBuilder();

		// The file sections are always written in this order: header, delete statements, PLC
		// declarations, instances.
		processBuffer(theVectorBuffer_Begin, sb);
		processBuffer(theVectorBuffer_DeleteStatements, sb);
		processBuffer(theVectorBuffer_PlcDeclarations, sb);
		processBuffer(theVectorBuffer_Instances, sb);

		// The previous file is backed up before it is overwritten.
		createBackupFile(theOutputDBFile.getAbsolutePath());
		// Written in windows-1252, and the returned line count is what generate tests against
		// zero.
		return WriteOutputFile.WriteFile(theOutputDBFile.getAbsolutePath(), sb.toString(), "windows-1252");
	}

	/**
	 * This function clears the buffers before the generation process.
	 */
	private void clearBuffers() {
		// Called both before and after a run, so lines from an earlier generation never reach the
		// next file.
		theVectorBuffer_Begin.clear();
		theVectorBuffer_DeleteStatements.clear();
		theVectorBuffer_PlcDeclarations.clear();
		theVectorBuffer_PlcComDeclarations.clear();
		theVectorBuffer_Instances.clear();
	}

	/**
	 * Get the plugin ID.
	 */
	@Override
	public String getId() {
		return pluginId;
	}

	/**
	 * @return the location of the DB file
	 */
	@Override
	public String getDBTargetLocation() {
		// Valid only after reconnectConfiguration has run, since theOutputDBFile is null until
		// then.
		return theOutputDBFile.getAbsolutePath();
	}

	/**
	 * This function will collect all the information particular to a device that should be written in the title section.
	 *
	 * @param theText
	 */
	@Override
	public void writeDBHeader(String theText) {
		theVectorBuffer_Begin.add(theText);
	}

	/**
	 * This function will collect all the information particular to a device that should be written in the Plc declarations section.
	 *
	 * @param thePlcDeclaration
	 */
	@Override
	public void writePlcDeclaration(String thePlcDeclaration) {
		// New free space will be added before adding the next line
		insertComment(theVectorBuffer_PlcDeclarations);
		theVectorBuffer_PlcDeclarations.add(thePlcDeclaration);
	}

	@Override
	public void writeDeleteStatement(String theDeleteStatement) {
		// New free space will be added before adding the next line
		insertComment(theVectorBuffer_DeleteStatements);
		theVectorBuffer_DeleteStatements.add(theDeleteStatement);
	}

	/**
	 * Generate the application Instances
	 *
	 * @throws Exception
	 *             when a problem appears
	 */
	@Override
	protected void generate() throws Exception {
		// Order matters: buffers are emptied and the configuration reloaded before anything is
		// generated.
		super.initialize(true);

		// Ensure that the buffers are empty
		clearBuffers();

		// Get the latest devices' configuration
		reconnectConfiguration();

		// Reload the mapping data
		super.createPLCMemoryMapper();

		// Write into the generation log
		GenerationLogWriter.write(resourcesVersion, theUNICOSTypesToProcess, null, new String[] {});

		// Intermediate generation progress status
		setGenerationPercentage(45.0);

		// Generate the DB mandatory sections (application general, Recipes, etc)
		int totalLinesDumped = generateDBFile();

		// Intermediate generation progress status
		setGenerationPercentage(95.0);

		// Clear the memory buffers
		clearBuffers();

		// Execute the ProcessPostTemplate if required
		this.executePostProcessTemplate(new Object[] {});

		// A result of -1 means no file was produced (no types selected or interrupted), so the
		// results are not reported, though the post-process template has already run.
		if (totalLinesDumped >= 0) {
			super.writeGenerationResults(theOutputDBFile.getParentFile().getAbsolutePath());
		}

		// Final generation progress status
		setGenerationPercentage(100.0);
	}

	/**
	 * This is a template that allows retrieving application information.
	 *
	 * @param ParameterName
	 *            parameter requested
	 * @return parameter value as String
	 */
	public String getApplicationInfo(String ParameterName) {
		return theXMLConfigMapper.getApplicationParameter(ParameterName);
	}

	/**
	 * The function searches for the final expert name.
	 *
	 * @param theName
	 *            The device name
	 * @param theDeviceListLocation
	 *            the device list location
	 * @return the final expert name
	 */
	public String getLinkedExpertName(String theName, String theDeviceListLocation) {
		IDeviceInstance instance = theUnicosProject.findInstanceByName(theDeviceListLocation, theName);
		if (instance == null) {
			return theName;
		}

		// A blank or whitespace-only expert name falls back to the device name, as does a device
		// that is not found.
		String expertName = instance.getAttributeData("DeviceIdentification:Expert Name").trim();
		return expertName.equals("") ? theName : expertName;
	}

	/**
	 * Appends the device name to the specified list if it's valid.
	 *
	 * @param theList
	 *            The list
	 * @param theDevice
	 *            The device name
	 * @return appended list if device is valid
	 */
	public String appendLinkedDevice(String theList, String theDevice) {
		// Empty names are skipped and others get a leading comma, e.g. ("A", "B") gives "A,B" and
		// ("", "B") gives ",B".
		if (!theDevice.equalsIgnoreCase("")) {
			theList = theList + "," + theDevice;
		}
		return theList;
	}

}
