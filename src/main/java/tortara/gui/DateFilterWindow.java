/*
 * Shows a modal dialog with two date spinners for a filtering period, seeded from a DateFilterBean
 * and written back into that same bean when Save is clicked. The constructor builds both spinners
 * and attaches one shared change listener that stops the start date from passing the end date. It
 * then calls reset to load the bean's current dates, or defaults, into the editors, and finally
 * lays out and shows the dialog. Because the dialog is modal, setVisible does not return until the
 * dialog is disposed.
 */
package tortara.gui;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tortara.app.DateFilterBean;
import tortara.app.Utils;

/**
 * Creates date selection window.
 *
 */
public class DateFilterWindow {

	public DateFilterWindow(DateFilterBean dateFilterBean, JFrame owner) {
        //set up dialog
		JDialog dialog = new JDialog(owner, "Date filter", true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        //set up content of the dialog
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 15, 5));
		panel.setLayout(new GridLayout(2, 2, 0, 2));
		final Date dateToday = new Date();
		// Both models start at today, have no lower bound and use today as the upper bound, so
		// neither spinner can step past the current date.
		final SpinnerDateModel spinnerStartModel = new SpinnerDateModel(dateToday, null, dateToday, Calendar.DAY_OF_MONTH);
		final SpinnerDateModel spinnerEndModel = new SpinnerDateModel(dateToday, null, dateToday, Calendar.DAY_OF_MONTH);
		final JSpinner spinnerStart = new JSpinner();
		spinnerStart.setFont(Utils.getUiFont());
		spinnerStart.setBorder(new CompoundBorder(LineBorder.createGrayLineBorder(), new EmptyBorder(5, 5, 5, 5)));
		spinnerStart.setModel(spinnerStartModel);
		JSpinner.DateEditor startEd = new JSpinner.DateEditor(spinnerStart, "dd  MMM  yyyy");
		JFormattedTextField startEdTxt = startEd.getTextField();
		// The text is read-only, so the date changes only through the spinner arrows on whichever
		// field (day, month or year) is highlighted.
		startEdTxt.setEditable(false);
		startEdTxt.setHorizontalAlignment(JFormattedTextField.CENTER);
		spinnerStart.setEditor(startEd);
		final JSpinner spinnerEnd = new JSpinner();
		spinnerEnd.setFont(Utils.getUiFont());
		spinnerEnd.setBorder(new CompoundBorder(LineBorder.createGrayLineBorder(), new EmptyBorder(5, 5, 5, 5)));
		spinnerEnd.setModel(spinnerEndModel);
		JSpinner.DateEditor endEd = new JSpinner.DateEditor(spinnerEnd, "dd  MMM  yyyy");
		JFormattedTextField endEdTxt = endEd.getTextField();
		endEdTxt.setEditable(false);
		endEdTxt.setHorizontalAlignment(JFormattedTextField.CENTER);
		spinnerEnd.setEditor(endEd);
		spinnerStart.setToolTipText("Highlight (or select) a specific date field (e.g., month) and use spinner controls");
		spinnerEnd.setToolTipText("Highlight (or select) a specific date field (e.g., month) and use spinner controls");
        //add listeners
		ChangeListener spinnerChangeListener = (ChangeEvent changeEvent) -> {
			Date startDate = (Date) spinnerStart.getValue();
			Date endDate = (Date) spinnerEnd.getValue();
			if (startDate.after(endDate)){
				String msg = "Start date should be before or equal to end date!";
                //show window
				JOptionPane.showMessageDialog(owner, msg, "Validation", JOptionPane.WARNING_MESSAGE);
				spinnerStart.setValue(spinnerEnd.getValue());
			}
	    };
		spinnerStart.addChangeListener(spinnerChangeListener);
		spinnerEnd.addChangeListener(spinnerChangeListener);
        //set dates
		reset(startEd, endEd, dateFilterBean);
        //add components to panel
		panel.add(Utils.getLabel("Start Date: "));
		panel.add(spinnerStart);
		panel.add(Utils.getLabel("End Date: "));
		panel.add(spinnerEnd);
		//set up buttons panel
		JButton saveButton = Utils.getButton("Save", "Sets the selected dates");
		// Save only writes to the bean and leaves the dialog open; Cancel or the window close
		// button disposes it.
		saveButton.addActionListener((ActionEvent event) -> {
			String returnMessage = "";
			Date startDate = null;
			Date endDate = null;
			try {
				// commitEdit pushes any pending editor text into the models and throws
				// ParseException if that text cannot be parsed.
				spinnerStart.commitEdit();
				spinnerEnd.commitEdit();
				startDate = (Date)spinnerStart.getValue();
				endDate = (Date)spinnerEnd.getValue();
				DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
				returnMessage = dateFormat.format(startDate) + " to " + dateFormat.format(endDate);
			} catch (IllegalArgumentException | ParseException problem) {
				returnMessage = "ERROR with using Date Filter dates: " + problem.toString();
			} finally {
				// The finally block always updates the bean. On success it stores both dates and a
				// "start to end" message. On failure it stores the error text, and any date not
				// yet read when the exception was thrown stays null.
				dateFilterBean.setStartDate(startDate);
				dateFilterBean.setEndDate(endDate);
				dateFilterBean.setMessage(returnMessage);
			}			
		});
		JButton cancelBtn = Utils.getButton("Cancel", 
				"Cancels edited dates, keeps previous values, closes dialog");
		//set behavior of cancel button
		cancelBtn.addActionListener(event -> dialog.dispose());
		//set up panel for buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelBtn);
		//set up main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		mainPanel.add(panel);
		mainPanel.add(buttonPanel);
		dialog.add(mainPanel);
		// show the window next to main gui
        Point pt = owner.getLocationOnScreen();
        // Places the dialog 50 px right of and 150 px below the owner's top-left corner.
        // getLocationOnScreen throws IllegalComponentStateException if the owner is not showing.
        pt.translate(50, 150);
        dialog.setLocation(pt);
        dialog.pack();
		dialog.setVisible(true);
	}
	/**
	 * Resets the spinner dates to current filtering period.
	 */
	private static void reset(JSpinner.DateEditor startEd, JSpinner.DateEditor endEd, DateFilterBean dateFilterBean) {
		Calendar defaultStart = Calendar.getInstance();
		// When the bean has no start date, this fixed default is used. It keeps the current time
		// of day, because set(year, month, day) leaves the hour, minute and second unchanged.
		defaultStart.set(2000, Calendar.JANUARY, 1);
		Date startDate = (Objects.isNull(dateFilterBean.getStartDate()))
			? defaultStart.getTime() : dateFilterBean.getStartDate();
		Calendar defaultEnd = Calendar.getInstance();
		//set end date to today
		Date endDate = (Objects.isNull(dateFilterBean.getEndDate()))
			? defaultEnd.getTime() : dateFilterBean.getEndDate();
		// Values go through the editors' text fields rather than the models directly.
		startEd.getTextField().setValue(startDate);
		endEd.getTextField().setValue(endDate);
	}		
}
