package tortara.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

import org.apache.commons.imaging.ImagingException;

import tortara.app.DateFilterBean;
import tortara.app.FileMetadataExtractor;
import tortara.app.FileType;
import tortara.app.ProcessOptions;
import tortara.app.ProcessStats;
import tortara.app.ProcessStatus;
import tortara.app.ProcessStatusBean;
import tortara.app.ProcessType;
import tortara.app.TargetType;
import tortara.app.Utils;

public class MainGui {

	private static final String APP_TITLE = "Photo Image File Utility"; // Program title
	public static final String MSG_TITLE = "Validation"; // Popup message title
	private static final String DATE_FILTER_INITIAL_VALUE = "No date filter set";
	private static final String[] DATE_FORMATS = {
			"None",                                                               // When None is selected, no date is added to the target filename
			"yyyy", "MMM_yyyy", "yyyy_MM", "yyyy_MM_dd", "dd_MM_yyyy",           // Available date formats
			"yyyyMMdd", "ddMMyyyy", "yyyy_MM_dd_HH_mm", "dd_MM_yyyy_HH_mm", 
			"yyyy_MM_dd_HH_mm_ss", "dd_MM_yyyy_HH_mm_ss", "yyyyMMdd_HHmm", 
			"ddMMyyyy_HHmm", "yyyyMMdd_HHmmss", "ddMMyyyy_HHmmss",
			};
	
	private JFrame frame;            				     // Application frame 
	private JFileChooser fc;      							 // Get source directory
	private JTextArea log;                                   // Display processing progress
	private JList<FileType> fileTypes;                       // List of file types to select from for processing
	private JComboBox<String> dateFormatList;                // Dropdown list for original date formats
	private JTextField inclCustomTxt;                        // Include custom text (entered by user) in the target file name
	private JCheckBox inclDirname;                           // Include directory name in the file name
	private JCheckBox inclFilename;                          // Include existing file name in the target file name
	private JRadioButton radioSrce;                          // Select target dir to be the same as source dir
	private JButton selectDirBtn;                            // Button to select directory to rename/move or copy to
	private JFileChooser targetDirFc;                        // Get directory to rename or copy to
	private JCheckBox dateDirOption;                         // Option to create target sub-directories with date formats
	private JRadioButton radioRen;                           // To rename files
	private JLabel dateLabel;                                // Shows the selected value of date
	private JButton processButton;                           // Process files based on user selected options
	private JProgressBar progressBar;
	
	private File[] srceDirs = {};                            // Selected directories to process
	private Map<File, Integer> paths = new HashMap<>();      // Target file paths and number to prevent overwriting
	private File moveDir = null;                             // Selected directory to rename or copy to
	private TargetType targetType = TargetType.SOURCE;       // Default target for rename or copy is the source directory
	private ProcessType processType = ProcessType.RENAME;    // Default process is rename
	private ProcessStats stats;                              // Processing statistics
	private ProcessWorker worker;                            // Background task for processing files
	private ProcessStatusBean processStatusBean;             // Processing status shared by GUI and backgroud task
	private int totalFilesCount;                             // Total files for processing
	private int processedCount;                              // Number of files processed so far (for progress bar)
	private DateFilterBean dateFilterBean;                   // Stores the date range bean used to filter files
	private String dateDirFormatStr;                         // The date formats selected for directories based on dates
	private ButtonGroup dateDirsGroup;                       // Group for sub-directory date format radio buttons

	void createAndShowGUI() {

		frame = new JFrame(APP_TITLE);
		
		// Rename or Copy
		radioRen = Utils.getRadio("Rename");
		JRadioButton radioCopy = Utils.getRadio("Copy");
		ButtonGroup group = new ButtonGroup();
		group.add(radioRen);
		group.add(radioCopy);
		radioRen.addActionListener(e -> processType = ProcessType.RENAME);
		radioCopy.addActionListener(e -> processType = ProcessType.COPY);
		radioRen.setSelected(true);
		JPanel processTypePane = getPaneWithFlowLayout();
		processTypePane.add(radioRen);
		processTypePane.add(new JLabel(" "));
		processTypePane.add(radioCopy);
		
		// Extensions of the file types for processing
		FileType[] fileTypeArr = FileType.values();
		fileTypes = new JList<>(fileTypeArr);
		fileTypes.setToolTipText("Select multiple types using CTRL+click");
		// With VERTICAL_WRAP and one visible row, the types are laid out in a single horizontal
		// row.
		fileTypes.setLayoutOrientation(JList.VERTICAL_WRAP);
		fileTypes.setVisibleRowCount(1);
		fileTypes.setFixedCellWidth(35);
		fileTypes.setFont(Utils.getUiFont());
		fileTypes.setSelectedValue(FileType.JPG, false); // Select JPG type by default.
		fileTypes.setBorder(new CompoundBorder(LineBorder.createGrayLineBorder(), new EmptyBorder(2, 2, 2, 2)));
		JPanel fileTypesPane = getPaneWithFlowLayout();
		fileTypesPane.add(fileTypes);
		
		// Log changes
		log = new JTextArea(Utils.getHello());
		log.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
		log.setLineWrap(true);
		log.setWrapStyleWord(true);
		log.setMargin(new Insets(2, 2, 2, 2));
		log.setEditable(false);
		log.addMouseListener(new LogMouseListener());
		log.setToolTipText("Double-click within log area to view in a larger window");
		String enSpace = String.valueOf(Character.toChars(8194));
		JScrollPane logScrollPane = new JScrollPane(log);
		logScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		logScrollPane.setPreferredSize(new Dimension(650, 150));
		logScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						new TitledBorder(null, " Log" + enSpace, TitledBorder.CENTER, TitledBorder.TOP),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)
						),
				LineBorder.createGrayLineBorder()));
		
		// Select a directory
		JButton selectSrceDirsBtn = Utils.getButton("Select...", "Select one or more directories");
		JPanel srceDirsPane = getPaneWithFlowLayout();
		srceDirsPane.add(selectSrceDirsBtn);
		fc = new JFileChooser(".");
		fc.setMultiSelectionEnabled(true);
		fc.setDialogTitle("Select directories with files to be processed");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		selectSrceDirsBtn.addActionListener(e -> {
			String msg = "";
			if(fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
				// Only existing directories are kept. If none remain, the earlier selection is
				// replaced by an empty one.
				srceDirs = Arrays.stream(fc.getSelectedFiles())
						.filter(d -> d.exists() && d.isDirectory())
						.toArray(File[]::new);
				if(srceDirs.length > 0) {
					writeLog("*** Source directories selected: ***");
					writeLog(Arrays.stream(srceDirs).map(File::toString).collect(Collectors.joining("\n")));
				} else {
					msg = "No valid source directories selected!";
					JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
				}
			} else {
				msg = "No valid source directories selected!";
				JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
			}
		});

		// ### Processing related options ###
		
		// GridLayout panel for processing related panels
		JPanel pProcessingOptionsGrid = new JPanel();
		pProcessingOptionsGrid.setLayout(new GridLayout(3, 2, 0, 7)); // rows, cols, hgap, vgap
		pProcessingOptionsGrid.setBorder(new EmptyBorder(5, 100, 5, 100));
		pProcessingOptionsGrid.add(Utils.getLabel("Process files:"));
		pProcessingOptionsGrid.add(processTypePane);
		pProcessingOptionsGrid.add(Utils.getLabel("Source directories:"));
		pProcessingOptionsGrid.add(srceDirsPane);
		pProcessingOptionsGrid.add(Utils.getLabel("Select file extensions:"));
		pProcessingOptionsGrid.add(fileTypesPane);

		// Option to filter files by date
		dateFilterBean = new DateFilterBean();
		dateFilterBean.addPropertyChangeListener(e -> {
			switch(e.getPropertyName()) {
			case "startDate": // No action needed, just getting the value
			case "endDate": // No action needed, just getting the value
				break;
			case "message":		
				String value = (String) e.getNewValue();
				// Messages starting with "ERROR" are logged in full, and the label gets a short
				// note instead.
				if(value.startsWith("ERROR")) {
					writeLog("### ERROR: " + value);
					value = "Date Error, see log for details";
				}
				dateLabel.setText(value);
				break;
			default:
				writeLog("### ERROR: Unknown property in DateFilterBean " + e.getPropertyName());
			}
		});
		JButton dateFilterBtn = Utils.getButton("Date filter (optional)...", "Specify date range for filtering files");
		dateFilterBtn.setAlignmentX(Component.CENTER_ALIGNMENT);
		dateFilterBtn.addActionListener(e -> {
			// New Date Filter dialog for user input
			new DateFilterWindow(dateFilterBean, frame);
		});
		dateLabel = new JLabel(DATE_FILTER_INITIAL_VALUE);
		dateLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JPanel pDateFilterPanel = new JPanel();
		pDateFilterPanel.add(dateFilterBtn);
		pDateFilterPanel.add(new JLabel(" "));
		pDateFilterPanel.add(dateLabel);
		
		// Rename related options
		String includeMsg = "Enter text with alphabets, numbers and '_' only (no spaces or other characters)";
		inclCustomTxt = new JTextField("", 25);
		inclCustomTxt.setFont(Utils.getUiFont());
		inclCustomTxt.setToolTipText(includeMsg);
		inclCustomTxt.setBorder(new CompoundBorder(LineBorder.createGrayLineBorder(), BorderFactory.createEmptyBorder(2, 3, 2, 2)));
		inclCustomTxt.getDocument().addDocumentListener(new TextValidationListener());
		inclDirname = new JCheckBox("");
		inclFilename = new JCheckBox("");
		dateFormatList = new JComboBox<>(DATE_FORMATS);
		dateFormatList.setFont(Utils.getUiFont());
		
		// Index 0 is "None", so no date goes into the file name by default.
		dateFormatList.setSelectedIndex(0);
		
		// GridLayout panel for rename related panels
		JPanel pFileNameOptionsGridPanel = new JPanel();
		pFileNameOptionsGridPanel.setLayout(new GridLayout(4, 2));
		pFileNameOptionsGridPanel.setBorder(
				new CompoundBorder(
						new TitledBorder(pFileNameOptionsGridPanel.getBorder(), " File name options " + enSpace, TitledBorder.CENTER, TitledBorder.TOP),
						new EmptyBorder(5, 5, 5, 5)
						)
				);
		JPanel customTxtPane = getPaneWithFlowLayout();
		customTxtPane.add(inclCustomTxt);
		JPanel dirnamePane = getPaneWithFlowLayout();
		dirnamePane.add(inclDirname);
		JPanel filenamePane = getPaneWithFlowLayout();
		filenamePane.add(inclFilename);
		JPanel dateFormatPane = getPaneWithFlowLayout();
		dateFormatPane.add(dateFormatList);
		pFileNameOptionsGridPanel.add(Utils.getLabel("Enter custom text:"));
		pFileNameOptionsGridPanel.add(customTxtPane);
		pFileNameOptionsGridPanel.add(Utils.getLabel("Use directory name:"));
		pFileNameOptionsGridPanel.add(dirnamePane);
		pFileNameOptionsGridPanel.add(Utils.getLabel("Use existing file name:"));
		pFileNameOptionsGridPanel.add(filenamePane);
		pFileNameOptionsGridPanel.add(Utils.getLabel("Select date format:"));
		pFileNameOptionsGridPanel.add(dateFormatPane);
		
		// Target dir options
		radioSrce = Utils.getRadio("Source directory");
		JRadioButton radioSelected = Utils.getRadio("Selected directory");
		ButtonGroup targetDirGroup = new ButtonGroup();
		targetDirGroup.add(radioSrce);
		targetDirGroup.add(radioSelected);
		radioSrce.setSelected(true);
		
		targetDirFc = new JFileChooser(".");
		targetDirFc.setDialogTitle("Select a directory to rename/move or copy to");
		targetDirFc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		selectDirBtn = Utils.getButton("Select a directory...", "Select an existing directory");
		selectDirBtn.setEnabled(false);
		selectDirBtn.addActionListener(e -> {
			String msg = "";
			if(targetDirFc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
				moveDir = targetDirFc.getSelectedFile();
				if(moveDir.exists() && moveDir.isDirectory()) {
					writeLog("*** Directory selected to rename or copy to: ***");
					writeLog(moveDir.getAbsolutePath());
				} else {
					moveDir = null;
					msg = "No valid target directory selected to rename or copy to!";
					JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
				}
			} else {
				// Cancelling the chooser clears any earlier choice.
				moveDir = null;
				msg = "No valid target directory selected to rename or copy to!";
				JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
			}
		});
		// Going back to the source directory drops any chosen target directory.
		radioSrce.addActionListener(e -> {
			selectDirBtn.setEnabled(false);
			moveDir = null;
			targetType = TargetType.SOURCE;
		});
		// Choosing this only enables the button; moveDir stays null until a directory is picked.
		radioSelected.addActionListener(e -> {
			selectDirBtn.setEnabled(true);
			targetType = TargetType.SPECIFIED;
		});
		
		// Option to create directories based on date
		dateDirOption = new JCheckBox("Create sub-directories by date format");
		dateDirOption.setFont(Utils.getUiFont());
		String[] dateDirFormats = {
				"yyyy_MM_dd",
				"yyyy_MM",
				"yyyy",
		};
		dateDirsGroup = new ButtonGroup();
		JPanel dateDirsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
		for(String format : dateDirFormats) {
			JRadioButton button = Utils.getRadio(format);
			dateDirsGroup.add(button);
			button.addActionListener(e -> {
				dateDirFormatStr = button.getText();
			});
			button.setEnabled(false);
			dateDirsPanel.add(button);
			dateDirsPanel.add(new JLabel(" "));
		}
		dateDirOption.addActionListener(e -> {
			for(Enumeration<AbstractButton> elements = dateDirsGroup.getElements(); elements.hasMoreElements();) {
				AbstractButton radio = elements.nextElement();
				radio.setEnabled(dateDirOption.isSelected());
			}
			// Turning the option on clicks the first format, which runs its listener and sets
			// dateDirFormatStr, so a checked option always has a format. Turning it off clears
			// both the selection and the format.
			if(dateDirOption.isSelected()) {
				Enumeration<AbstractButton> elements = dateDirsGroup.getElements();
				if(elements.hasMoreElements()) {
					elements.nextElement().doClick();
				}
			} else {
				dateDirsGroup.clearSelection();
				dateDirFormatStr = null;
			}
		});
		
		// GridLayout panel for target directory panels
		JPanel pTargetDirGridPanel = new JPanel();
		pTargetDirGridPanel.setBorder(
				new CompoundBorder(
						new TitledBorder(pTargetDirGridPanel.getBorder(), " Target directory options " + enSpace, TitledBorder.CENTER, TitledBorder.TOP),
						new EmptyBorder(5, 5, 5, 5)
						)
				);
		pTargetDirGridPanel.setLayout(new GridLayout(3, 2));
		
		JPanel selectDirPane = getPaneWithFlowLayout();
		selectDirPane.add(selectDirBtn);
		pTargetDirGridPanel.add(radioSrce);
		pTargetDirGridPanel.add(getPaneWithFlowLayout());
		pTargetDirGridPanel.add(radioSelected);
		pTargetDirGridPanel.add(selectDirPane);
		pTargetDirGridPanel.add(dateDirOption);
		pTargetDirGridPanel.add(dateDirsPanel);
		
		// Process files
		processButton = Utils.getButton("Process files", "Process files as per the selected options and logs process details");
		processButton.addActionListener(e -> processButtonListener());
		
		// Clear
		JButton clearButton = Utils.getButton("Clear", "Initialize all selections and the log");
		clearButton.addActionListener(e -> clearButtonListener());
		
		// Print log
		JButton writeBtn = Utils.getButton("Print log", "Print the content from the log to a text file");
		writeBtn.addActionListener(e -> printLogToFile());
		
		// Metadata for a file
		JButton metaDataButton = Utils.getButton("Get metadata for a file...", "Show metadata for a selected image file");
		JFileChooser metadatafc = new JFileChooser(".");
		metadatafc.setDialogTitle("Select an image file to get its metadata");
		metadatafc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The chooser's filter lists every FileType name as an accepted extension.
		String[] fileTypesArr = Arrays.stream(FileType.values())
			.map(e -> e.toString()).toArray(String[]::new);
		metadatafc.setFileFilter(new FileNameExtensionFilter(String.join(", ", fileTypesArr), fileTypesArr));
		metaDataButton.addActionListener(e -> {
			File imgFile = null;
			String msg = "";
			if(metadatafc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
				imgFile = metadatafc.getSelectedFile();
				if(Objects.isNull(imgFile) || !imgFile.exists()) {
					msg = "No such file exists: " + imgFile;
					JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
				} else {
					try {
						String metadataStr = FileMetadataExtractor.getMetaDataForGui(imgFile);
						new MetadataWindow(frame, metadataStr);
					} catch (Exception e1) {
						msg = "An error occurred while reading the metadata for the file " + imgFile + ".\nThe error is: " + e1.toString();
						JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
					}
				}
			} else {
				msg = "No file selected to get metadata!";
				JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
			}
		});
		
		// Panel for buttons
		JPanel pButtonPanel = new JPanel();
		pButtonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		pButtonPanel.add(processButton);
		pButtonPanel.add(writeBtn);
		pButtonPanel.add(clearButton);
		pButtonPanel.add(metaDataButton);

		// Progress bar
		progressBar = new JProgressBar();
		progressBar.setToolTipText("Shows progress of the running process");
		progressBar.setStringPainted(true);
		JPanel pProgressBarPanel = new JPanel();
		pProgressBarPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		pProgressBarPanel.add(progressBar);
		
		// Add panels to content pane using box layout
		JPanel pPanelContent = new JPanel();
		pPanelContent.setLayout(new BoxLayout(pPanelContent, BoxLayout.Y_AXIS));
		pPanelContent.setBorder(new EmptyBorder(5, 5, 5, 5));
		pPanelContent.add(pProcessingOptionsGrid);
		pPanelContent.add(pDateFilterPanel);
		pPanelContent.add(logScrollPane);
				pPanelContent.add(pFileNameOptionsGridPanel);
		pPanelContent.add(pTargetDirGridPanel);
		pPanelContent.add(pButtonPanel);
		pPanelContent.add(pProgressBarPanel);
		frame.getContentPane().add(pPanelContent);
		
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocation(300, 20);
		frame.setVisible(true);
		
		// Now that the frame has been built, progress bar width can be derived
		resizeProgressBar(pProgressBarPanel, progressBar);
	}
	
	// For responsiveness, try to make the progress bar width about 3/4 of the width of its parent panel
	private void resizeProgressBar(JPanel parentPanel, JProgressBar progressBar) {
		// The panel's size is only known once the frame is packed and shown, which is why this
		// runs after setVisible. An 800-pixel panel gives a 600-pixel bar.
		int progressBarWidth = (int) (parentPanel.getSize().width * 0.75);
		progressBar.setPreferredSize(new Dimension(progressBarWidth, progressBar.getSize().height));
		SwingUtilities.invokeLater(() -> progressBar.updateUI());
	}
	
	private JPanel getPaneWithFlowLayout() {
		return new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	}
	
	// Write log
	private void writeLog(String text) {
		log.append(text + "\n");
		// Moving the caret to the end keeps the newest line in view.
		log.setCaretPosition(log.getText().length());
	}
	
	private class ProcessWorker extends SwingWorker<Void, String> {
		
		private ProcessOptions options;
		private Map<File, File[]> filesMap;
		
		public ProcessWorker(ProcessOptions options, Map<File, File[]> filesMap) {
			super();
			this.options = options;
			this.filesMap = filesMap;
		}
		
		@Override
		protected Void doInBackground() {
			publish("*** Processing details ***");
			setProgress(0);
			// For each directory
			while(! isCancelled() && totalFilesCount > 0) {
				for(Map.Entry<File, File[]> entry : filesMap.entrySet()) {
					File dir = entry.getKey();
					publish("Processing files in directory: " + dir.toString());
					File[] files = entry.getValue();
					if(files.length == 0) {
						publish("No files to process in the directory.");
					}
					// Cancellation is checked between directories as well as after each file.
					if(isCancelled()) { return null; }
					// For each file
					for(File file : files) {
						// The summary is read under the same lock, so after an abort it waits for the
						// file in hand.
						synchronized(paths) {
							processFileTask(file);
							processedCount++;
						}
						// Integer division truncates the percentage: 2 of 3 files gives 66.
						// The loop condition keeps totalFilesCount above zero here.
						setProgress(processedCount * 100 / totalFilesCount);
						// Returning once every counted file has been handled is what ends the
						// outer while loop. Without this return the map would be walked again.
						if(processedCount >= totalFilesCount || isCancelled()) { return null; }
					}
				}
			}
			return null;
		}

		@Override
		protected void process(List<String> messages) {
			messages.forEach(msg -> {
				writeLog(msg);
				progressBar.setValue(getProgress());
			});
		}
		
		@Override
		protected void done() {
			// get() rethrows a failure from doInBackground as an ExecutionException and a
			// cancellation as a CancellationException.
			try {
				get();
			} catch (InterruptedException | ExecutionException | CancellationException e) { // Aborted 
				// This is a one-shot timer: the abort lines are published 100 ms after done()
				// runs.
				Timer timer = new Timer(100, null);
				timer.setRepeats(false);
				timer.addActionListener(e1 -> {
					// If not done yet, log has not been updated; updating here.
					publish("***********************");
					publish("*** Process ABORTED ***");
					publish("***********************");
					// Show reason of the failure
					String reason = "";
					// The exception message is preferred; its toString is used only when there is
					// no message.
					if(Objects.nonNull(e.getMessage())) {
						reason += e.getMessage();
					}
					if(Objects.nonNull(e.toString()) && reason.isEmpty()) {
						reason += e.toString();
					}
					if(!reason.isEmpty()) {
						publish("Aborted due to " + reason);
					}
					timer.stop();
				});
				timer.start();
			} finally {
				// Aborted by user or complete, either way done!
				processStatusBean.setStatus(ProcessStatus.DONE);
				// This runs whether the work finished, failed or was cancelled, so the status is
				// reset and the button re-enabled in every case.
				processButton.setEnabled(true);
			}
		}
		
		// Process a file
		private void processFileTask(File file) {
			String errorMsg;
			// A mime-type mismatch (RuntimeException) or a probe failure (IOException) marks the
			// file as not processed and skips it entirely.
			try { // To check mime-type
				checkMimeType(file, options);
				errorMsg = "";
			} catch (IOException | RuntimeException e) {
				if(e instanceof IOException) {
					errorMsg = "### ERROR: MIME_TYPE_NOT_FOUND Program could not read mime type for the file: " + file.getName() + ", " + e.toString(); 
				} else {
					errorMsg = "### ERROR: " + e.toString(); 
				}
				publish(errorMsg);
				stats.notProcessedCount++;
				stats.details.add(errorMsg);
				return;
			}
			try {
				processFile(file);
			} catch (ImagingException e) {
				errorMsg = "### ERROR: METADATA_READ_ERROR Error extracting metatdata from the file " + file.getName() + ", " + e.toString();
			} catch (IOException e) {
				errorMsg = "### ERROR: METADATA_READ_ERROR Error extracting metatdata from the file " + file.getName() + ", " + e.toString();
			} catch (RuntimeException e) {
				// These prefixes come from formatMetadataDate, whose message already names the
				// file, date and format, so it is logged as it is.
				if(e.getMessage().startsWith("METADATA_DATE_NOT_FOUND") || e.getMessage().startsWith("METADATA_DATE_PARSING_ERROR") ||
						e.getMessage().startsWith("METADATA_DATE_FORMATTING_ERROR")) {
					errorMsg = "### ERROR:  " + e.getMessage();
				} else {
					errorMsg = "### ERROR: Error while processing file " + file.getName() + ", " + e.toString();
				}
			}
			if(! errorMsg.isEmpty()) {
				publish(errorMsg);
				stats.notProcessedCount++;
				stats.details.add(errorMsg);
			}
		}
		
		private void processFile(File file) throws IOException, ImagingException {
			// The date is read before the target directory is derived. A file whose metadata date
			// can't be read therefore fails before any date sub-directory is created for it.
			String dateStr = getFormattedMetadataDate(file, options.getDateFormat());
			File targetDir = determineTargetDir(file, options);
			stats.targetDirs.add(targetDir);
			// There is nothing to do when the name and location would stay the same, but the file
			// still counts as processed.
			if(fileNeedsNoProcessing(targetDir, file, options)) {
				String msg = file + ((processType == ProcessType.RENAME) ? " [NOT RENAMED]" : " [NOT COPIED]") + " as source and target files are same.";
				publish(msg);
				stats.processedFileCount++;
				stats.details.add(msg);
			} else { // Actual renaming or moving
				File targetFile = buildNewFilePath(targetDir, file, dateStr, options);
		
				switch(processType) {
				case RENAME:
					renameFile(file, targetFile);
					break;
				case COPY:
					copyFile(file, targetFile);
					break;
				default:
					throw new RuntimeException("Invalid process type (this should not happen): " + processType);
				}
			}
		}
		
		// Move or rename a file
		private void renameFile(File srceFile, File newTargetFile) {
			try {
				// With no copy options, Files.move fails if the target already exists; the file is
				// then counted as not processed rather than overwritten.
				Files.move(srceFile.toPath(), newTargetFile.toPath());
				String msg = srceFile + " [renamed to] " + newTargetFile;
				publish(msg);
				stats.details.add(msg);
				stats.processedFileCount++;
			} catch (IOException e) {
				String msg = srceFile + " [NOT RENAMED] due to " + e.toString();
				publish(msg);
				stats.details.add(msg);
				stats.notProcessedCount++;
			}
		}
		
		// Copy a file
		private void copyFile(File srceFile, File newTargetFile) {
			try {
				// With no copy options, Files.copy fails if the target already exists; the file is
				// then counted as not processed.
				Files.copy(srceFile.toPath(), newTargetFile.toPath());
				String msg = srceFile + " [copied to] " + newTargetFile;
				publish(msg);
				stats.details.add(msg);
				stats.processedFileCount++;
			} catch (IOException e) {
				String msg = srceFile + " [NOT COPIED] due to " + e.toString();
				publish(msg);
				stats.details.add(msg);
				stats.notProcessedCount++;
			}
		}
	}

	// Process button listener
	private void processButtonListener() {
		ProcessOptions options = new ProcessOptions(srceDirs, fileTypes.getSelectedValuesList(),
				(String) dateFormatList.getSelectedItem(), inclFilename.isSelected(), inclDirname.isSelected(), 
				inclCustomTxt.getText(), targetType, moveDir, dateDirOption.isSelected(), dateLabel.getText(), dateDirFormatStr);
		writeLog(String.join(" ", "***", processType.toString(), "Files,", Utils.getDateTimeStr(), "***"));
		String validateMsg = options.getValidateMsg();
		// An empty validation message means the options are usable.
		if(validateMsg.isEmpty()) {
			writeLog("Options selected: " + options.toString());
			process(options);
		} else {
			JOptionPane.showMessageDialog(frame, validateMsg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
			writeLog(validateMsg);
		}
	}

	// Process files
	private void process(ProcessOptions options) {
		
		// Initialize/set values
		paths.clear();
		progressBar.setValue(0);
		stats = new ProcessStats(
				options.getSrceDirs(), options.toString(), 
				processType.toString()
				);
		
		// prepareAndGetProcessData adds to this count, so it must be reset first.
		totalFilesCount = 0;
		
		// Get data and record the number of files for processing
		Map<File, File[]> filesMap = prepareAndGetProcessData(options);
		
		writeLog("Total files to process: " + totalFilesCount);
		
		processStatusBean = new ProcessStatusBean();
		processStatusBean.setStatus(ProcessStatus.NONE);
		processStatusBean.addPropertyChangeListener(e -> {
			// An ABORT status from the progress window cancels the worker, interrupting its
			// thread.
			if(e.getNewValue() == ProcessStatus.ABORT) {
				worker.cancel(true);
			}
		});
		// This is reset before the worker starts because it drives both the progress percentage
		// and the stop condition.
		processedCount = 0;
		// Process in a background task; executes doInBackground() in ProcessWorker
		worker = new ProcessWorker(options, filesMap);
		processButton.setEnabled(false);
		worker.execute();
		// Show processing progress in a small window
		new ProcessPanelWindow(frame, processStatusBean);

		writeProcessEndLog();
	}
	
	// Get data for processing (filter and sort files) and record the number of files for processing
	private Map<File, File[]> prepareAndGetProcessData(ProcessOptions options) {
		// Keeps directories in the order they were selected, which is also the order they are
		// processed.
		Map<File, File[]> filesMap = new LinkedHashMap<>();
		for(File dir : options.getSrceDirs()) {
			File[] filteredFiles = getFilteredFilesByTypeAndDate(dir, options);
			// Names are compared with hyphens removed, so "IMG-0010.jpg" sorts as "IMG0010.jpg".
			// This order decides which of several files with the same target name keeps the
			// unnumbered name.
			Arrays.sort(filteredFiles, Comparator.comparing(f -> f.getName().replaceAll("-", "")));
			filesMap.put(dir, filteredFiles);
			totalFilesCount += filteredFiles.length;
		}
		return filesMap;
	}
	
	// Log processing process and end
	private void writeProcessEndLog() {
		synchronized(paths) {
			writeLog(String.join(" ", "Done:", "Processed", Integer.toString(processedCount), "files."));
			writeLog(stats.toString());
		}
		writeLog("*** End ***\n");
		writeLog(String.join(" ", "Select another set of directories and options, print the",
				"log to a file or exit program.\n"));
	}
	
	// Check that mime type is one of the included types selected by user
	private boolean checkMimeType(File file, ProcessOptions options) throws IOException {
		// probeContentType may return null when the type can't be determined. No selected type
		// equals null, so such files are rejected as a mismatch.
		String mimeType = Files.probeContentType(file.toPath());
		// If any of the selected file types' mime type matches the file's mime type then include it, else filtered out 
		boolean match = options.getFileTypes().stream().map(ft -> ft.getMimeType()).anyMatch(tp -> tp.equals(mimeType));
		if(!match) {
			throw new RuntimeException("MIME_TYPE_ERROR The mime type of the file did not match with selected file types [file][mime type]: [" + file.getName() + "] [" + mimeType + "]");
		}
		// This line is only reached on a match, so it always returns true.
		return match;
	}

	// If the options selected for processing give the same file name and location as it existed then there
	// is no need to do any processing.
	private boolean fileNeedsNoProcessing(File targetDir, File file, ProcessOptions options) {
		// True only when the new name would equal the old one. That requires no date, the existing
		// name kept, no directory name, no custom text, and the same directory. A date
		// sub-directory counts as a different directory.
		return 
				options.getDateFormat().isEmpty() && options.getInclFilename()
				&& ! options.getInclDirname() && options.getCustomText().isEmpty()
				&& file.getParentFile().equals(targetDir);
	}

	// Get the filtered files by come common criteria
	private File[] getFilteredFiles(File dir, ProcessOptions options) {
		 return Arrays.stream(dir.listFiles())
				.filter(getFileFilter(options))
				.toArray(File[]::new);
	}
	
	// The common criteria for filtering files
	private Predicate<File> getFileFilter(ProcessOptions options) {
		return f -> f.isFile() && options.getFileTypes().stream()
				.map(e -> e.toString())
				.anyMatch(tp -> tp.equalsIgnoreCase(Utils.getFileExtn(f)));
	}
	
	// Get filtered files by applying the following criteria: 
	// type of the file, date range
	private File[] getFilteredFilesByTypeAndDate(File dir, ProcessOptions options) {
		// The date filter applies only when a start or end date is set.
		if( 
				Objects.isNull(dateFilterBean.getStartDate()) 
				&& Objects.isNull(dateFilterBean.getEndDate())
				) { // If no date range specified
			return getFilteredFiles(dir, options);
		} else { // If a date range is specified for filtering
			return Arrays.stream(dir.listFiles())
					.filter(
							getFileFilter(options).and(f -> dateFilter(f))
							)
					.toArray(File[]::new);				
		}
	}
	
	// Check a file's original date from its metadata against the date range
	private boolean dateFilter(File file) {
		boolean inRange = false;
		String errorMsg = "";
		String dateStr = "";
		LocalDate fileDate = null;
		try {
			dateStr = FileMetadataExtractor.getOriginalDateStr(file);
			LocalDateTime localDateTime = getDateFromMetadataDateStr(dateStr);
			fileDate = localDateTime.toLocalDate();
		} catch (ImagingException e) {
			errorMsg = "### ERROR: METADATA_READ_ERROR Error extracting metatdata from the file " + file.getName() + ". " + e.toString();
		} catch (IOException e) {
			errorMsg = "### ERROR: METADATA_READ_ERROR Error extracting metatdata from the file " + file.getName() + ". " + e.toString();
		} catch (DateTimeParseException | IllegalArgumentException e) {
			errorMsg = "### ERROR: METADATA_DATE_PARSING_ERROR or METADATA_DATE_FORMATTING_ERROR for " + file.getName() + ", " + dateStr + ". " + e.toString();
		} catch (RuntimeException e) {
			errorMsg = "### ERROR:  " + e.toString();
		}
		if(errorMsg.isEmpty()) {
			try {
				// The bean's dates are turned into calendar dates in the system default zone
				// before comparing. A date that is not set leaves that end of the range open.
				LocalDate start = Objects.isNull(dateFilterBean.getStartDate()) ? LocalDate.MIN
						: LocalDate.ofInstant(dateFilterBean.getStartDate().toInstant(), ZoneId.systemDefault());
				LocalDate end = Objects.isNull(dateFilterBean.getEndDate()) ? LocalDate.MAX
						: LocalDate.ofInstant(dateFilterBean.getEndDate().toInstant(), ZoneId.systemDefault());
				// Both ends of the range are inclusive: with 2021-05-01 to 2021-05-31, files dated
				// on either day are kept.
				inRange = (fileDate.isAfter(start) && fileDate.isBefore(end)) 
						|| fileDate.isEqual(start) || fileDate.isEqual(end);
			} catch(DateTimeException e) {
				errorMsg = "### ERROR: Error due to a problem while calculating a date-time for: " + dateFilterBean.getStartDate() + ", " + dateFilterBean.getEndDate() + ". " + e.toString();
			}		
		}
		// Files whose date can't be read or compared are logged and left out, since inRange stays
		// false.
		if(!errorMsg.isEmpty()) {
			writeLog(errorMsg);
		}
		return inRange;
	}
	
	// Get formatted date for the target file name
	private String getFormattedMetadataDate(File imgFile, String dateFormat) throws IOException, ImagingException {
		String formattedDate = "";
		// With no date format, the metadata isn't read at all.
		if(dateFormat.isEmpty()) {
			return formattedDate;
		}
		String dateStr = FileMetadataExtractor.getOriginalDateStr(imgFile);
		formattedDate = formatMetadataDate(dateStr, dateFormat, imgFile);
		return formattedDate;
	}

	// Reformat date
	private String formatMetadataDate(String dateStr, String dateFormat, File file) {
		String infoStr = new StringJoiner(", ", "[", "]").add(file.getName()).add(dateStr).add(dateFormat).toString();
		try {
			LocalDateTime localDateTime = getDateFromMetadataDateStr(dateStr);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
			// With format "yyyy_MM_dd" the date above becomes "2021_05_03".
			return localDateTime.format(formatter);
		} catch (DateTimeParseException e) {
			e.printStackTrace();
			throw new RuntimeException("METADATA_DATE_PARSING_ERROR [file][date][format]: " + infoStr);
		} catch (DateTimeException | IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException("METADATA_DATE_FORMATTING_ERROR [file][date][format]: " + infoStr);
		} 
	}
	
	// Convert the metadata date string to a localdatetime object
	private LocalDateTime getDateFromMetadataDateStr(String dateStr) {
		// Metadata dates must look like "2021:05:03 14:22:10"; anything else throws
		// DateTimeParseException.
		return LocalDateTime.parse(dateStr, DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss"));
	}
	
	// Determine target directory
	private File determineTargetDir(File srceFile, ProcessOptions options) throws IOException, ImagingException {
		File targetDir = null;
		switch(options.getTargetType()) {
		case SOURCE:
			targetDir = srceFile.getParentFile();
			break;
		case SPECIFIED:
			targetDir = options.getMoveDir();
			break;
		default:
			throw new RuntimeException("### ERROR: Invalid target type (this should not happen)!");
		}
		if(dateDirOption.isSelected()) {
			targetDir = deriveTargetSubDirBasedOnDate(srceFile, targetDir, options);
		}
		// Seeds the name counts with files already in the target directory at count 0, so a new
		// name that clashes with one of them gets a numeric suffix. putIfAbsent keeps any counts
		// already raised earlier in this run.
		Arrays.stream(getFilteredFiles(targetDir, options)).forEach(f -> paths.putIfAbsent(f, 0));
		return targetDir;
	}
	
	// Check the date directory option and create date dir if required
	private File deriveTargetSubDirBasedOnDate(File srceFile, File targetDir, ProcessOptions options) throws IOException, ImagingException {
		String dateStr = getFormattedMetadataDate(srceFile, options.getDateDirFormatStr());
		// For format "yyyy_MM" and a photo taken 2021:05:03, this is the sub-directory "2021_05"
		// inside the target directory.
		File dateDir = new File(targetDir, dateStr);
		if(!dateDir.exists()) {
			try {
				// createDirectory makes one level only, so the target directory itself must
				// already exist.
				dateDir = Files.createDirectory(dateDir.toPath()).toFile();
			} catch(Exception e) {
				throw new RuntimeException("There was an error while creating target directory: " + dateDir, e);
			}
		}
		return dateDir;
	}

	// Build target file path
	private File buildNewFilePath(File targetDir, File file, String dateStr, ProcessOptions options) {
		// Build the filename parts
		List<String> parts = new LinkedList<>();
		if(!options.getCustomText().isEmpty()) {
			parts.add(options.getCustomText());
		}
		if(options.getInclDirname()) {
			parts.add(file.getParentFile().getName());
		}
		if(options.getInclFilename()) {
			parts.add(Utils.getFileNameNoExtn(file));
		}
		if(!dateStr.isEmpty()) {
			parts.add(dateStr);
		}
		// Get new filename from the parts
		String newFilename = buildFilename(Utils.getFileExtn(file), parts);
		File newFile = new File(targetDir, newFilename);
		// Check that the file does not already exists
		Integer count = paths.get(newFile);
		if(Objects.isNull(count)) {
			paths.put(newFile, 0); // File does not exists
		} else {
			paths.put(newFile, ++count); // File already exists, increment count
			parts.add(count.toString());
			newFilename = buildFilename(Utils.getFileExtn(file), parts);
			newFile = new File(targetDir, newFilename);
		}
		return newFile;
	}

	// Get filename by joining parts with an extension
	private String buildFilename(String extn, List<String> parts) {
		// Parts are joined with "-" and the extension is added after a ".", so parts ["trip",
		// "2021_05_03"] with extension "jpg" give "trip-2021_05_03.jpg".
		return String.join(".", List.of(String.join("-", parts), extn));
	}
	
	// Clear data
	private void clearButtonListener() {
		radioRen.setSelected(true);
		processType = ProcessType.RENAME;
		log.setText(Utils.getHello());
		srceDirs = new File[0];
		fc.setCurrentDirectory(new File("."));
		fileTypes.clearSelection();
		inclCustomTxt.setText("");
		inclDirname.setSelected(false);
		dateFormatList.setSelectedIndex(0);
		inclFilename.setSelected(false);
		radioSrce.setSelected(true);
		moveDir = null;
		targetType = TargetType.SOURCE;
		targetDirFc.setCurrentDirectory(new File("."));
		selectDirBtn.setEnabled(false);
		dateDirOption.setSelected(false);
		dateDirFormatStr = null;
		dateDirsGroup.clearSelection();
		Enumeration<AbstractButton> elements = dateDirsGroup.getElements();
		while(elements.hasMoreElements()) {
			elements.nextElement().setEnabled(false);
		}
		progressBar.setValue(0);
		dateFilterBean.setStartDate(null);
		dateFilterBean.setEndDate(null);
		dateFilterBean.setMessage(DATE_FILTER_INITIAL_VALUE);
		frame.requestFocus();
	}
	
	// Validate that custom text field entry only has alphabets, numbers and underscores
	private class TextValidationListener implements DocumentListener {

		@Override
		public void changedUpdate(DocumentEvent e) {
			validate(e);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			validate(e);
		}

		/**
		 * Removing text can't add an invalid character, so there is nothing to check.
		 */
		@Override
		public void removeUpdate(DocumentEvent e) {
			;// Ignore
		}
		
		private void validate(DocumentEvent e) {
			try {
				// The whole inserted text is checked, so a paste is checked as one.
				String txt = e.getDocument().getText(e.getOffset(), e.getLength());
				if(!txt.matches("^[a-zA-Z0-9_]*$")) {
					String msg = new StringJoiner("").add(txt.isBlank() ? "Space" : txt)
							.add(" is not a valid character.\nText can be alphabets, numbers and \"_\" only\n(without space or other special characters).\n")
							.toString();
					// The document can't be changed inside its own listener, so the inserted text
					// is removed later on the event thread.
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showMessageDialog(frame, msg, MSG_TITLE, JOptionPane.WARNING_MESSAGE);
						try {
							e.getDocument().remove(e.getOffset(), e.getLength());
						} catch (BadLocationException e1) {
							writeLog("### ERROR: Error while custom text entry: " + e1.getMessage());
						}
						inclCustomTxt.requestFocus();
					});
				}
			} catch (BadLocationException e2) {
				writeLog("### ERROR: Error while custom text entry: " + e2.getMessage());
			}
		}
	}

	// Write log contents to file
	private void printLogToFile() {
		String datetime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss_SS"));
		String fileName = String.join("", "processlog_", datetime, ".txt");
		writeLog("Writing log to file: " + fileName);
		// CREATE_NEW fails rather than overwriting an existing file. The name is relative, so the
		// file lands in the working directory. The fraction of a second in the name (e.g.
		// processlog_2021_05_03_14_22_10_45.txt) makes clashes unlikely.
		try(BufferedWriter writer = Files.newBufferedWriter(Path.of(fileName), StandardOpenOption.CREATE_NEW)) {
			writer.write(log.getText());
			writer.append("Log end.");
		} catch(Exception e) {
			writeLog("### ERROR: Error while writing log to file:\n" + e.getMessage() + "\n");
		}
		writeLog("*** Writing log done. ***\n");
	}
	
	// Listener for double clicks on the log window text area
	private class LogMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a double-click with the left button opens the larger window.
			if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
				new LogWindow(frame, log.getText());
			}
		}

	}

}
