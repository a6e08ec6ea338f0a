package com.pelnetro.uv1g;

import com.google.gson.JsonParseException;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.widget.Messages;
import com.pelnetro.uv1g.widget.UHFrequencyText;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * The possible states are
 *      New(Untitled)        Unchanged
 *      New(Untitled)*       Changed
 *      Name                 Unchanged
 *      Name*                Changed
 */
public class FileManager implements ModelMonitor.DirtyListener{
    private enum Key  {
        FILE_FILTER_DESCRIPTION, ERROR_WRITING_MESSAGE, ERROR_READING_MESSAGE, REPLACE_FILE_QUESTION,
        SAVE_CHANGES_QUESTION, SAVE_CHANGES_TITLE,
        NULL_FILE_NAME, FREQ_RULE_NAMES, FREQS_ADJUSTED_MESSAGE
    }
    private static final I18N INTL = new I18N(FileManager.class);
    private static final String FILE_FILTER_DESCRIPTION = INTL.getString(Key.FILE_FILTER_DESCRIPTION);
    private static final String ERROR_WRITING_MESSAGE = INTL.getString(Key.ERROR_WRITING_MESSAGE);
    private static final String ERROR_READING_MESSAGE = INTL.getString(Key.ERROR_READING_MESSAGE);
    private static final String REPLACE_FILE_QUESTION = INTL.getString(Key.REPLACE_FILE_QUESTION);
    private static final String SAVE_CHANGES_QUESTION = INTL.getString(Key.SAVE_CHANGES_QUESTION);
    private static final String SAVE_CHANGES_TITLE = INTL.getString(Key.SAVE_CHANGES_TITLE);
    private static final String NULL_FILE_NAME = INTL.getString(Key.NULL_FILE_NAME);
    private static final String[] FREQ_RULE_NAMES = INTL.getSArray(Key.FREQ_RULE_NAMES);
    private static final String FREQS_ADJUSTED_MESSAGE = INTL.getString(Key.FREQS_ADJUSTED_MESSAGE);
    public static final String EXTENSION = ".uv1g";

    private File currentFile = null;
    private boolean changed = false;
    private boolean dirty = false;
    private Frame parent;
    private JFileChooser fileChooser = null;

    public FileManager(Frame parent) {
        this.parent = parent;
        // Building the title here also creates the file chooser, which askToSave relies on.
        adjustFrameTitle();
    }

    /**
     * Lazy load of the file chooser, starting in the configured config path.
     * @return a FileChooser configured for saving uv1g files
     */
    private JFileChooser getFileChooser(){
        if (fileChooser == null) {
            // Created once and reused, so the directory last visited stays current between
            // dialogs.
            fileChooser = new JFileChooser(PreferenceManager.getConfigPath());
            fileChooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // Matching ignores case, so "SHOW.UV1G" is listed too.
                    return f.isDirectory() || f.getPath().toLowerCase().endsWith(EXTENSION);
                }

                @Override
                public String getDescription() {
                    return String.format(FILE_FILTER_DESCRIPTION, EXTENSION);
                }
            });
        }
        return fileChooser;
    }

    /**
     * @param changed true if the model was changed
     */
    public void setChanged(boolean changed){
        // The title is rebuilt only when the flag actually flips, whereas setDirty rebuilds it on
        // every call.
        if (this.changed != changed){
            this.changed = changed;
            adjustFrameTitle();
        }
    }

    public void adjustTitle(){
        adjustFrameTitle();
    }

    @Override
    public void setDirty(boolean dirty){
        this.dirty = dirty;
        adjustFrameTitle();
    }

    @Override
    public boolean isDirty(){
        return dirty;
    }

    public int askToSave(Model model){
        // The constructor already created the chooser through adjustFrameTitle, so the field is
        // never null here. Yes leads to a save and returns its result; No or Cancel is returned
        // unchanged so the caller can decide whether to discard or abort.
        String fileName = currentFile == null ? NULL_FILE_NAME : fileChooser.getName(currentFile);
        String message = String.format(SAVE_CHANGES_QUESTION, fileName);
        int choice = Messages.stdYesNoCancel(parent, message, SAVE_CHANGES_TITLE);
        if (choice == JOptionPane.YES_OPTION){
            return doSave(model);
        } else {
            return choice;
        }
    }

    public Model readFile(String path){
        File file = new File(path);
        Model model = read(file);
        return model;
    }

    public Model doNew(){
        currentFile = null;
        dirty = false;
        changed = false;
        adjustFrameTitle();
        // Forgetting the config file keeps the untitled model from being tied to the last opened
        // or saved file.
        PreferenceManager.clearConfigFile();
        Model model = Model.createModel();
        return model;
    }

    public Model doOpen(){
        int returnVal = getFileChooser().showOpenDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = getFileChooser().getSelectedFile();
            Model model = read(file);
            return model;
        }
        return null;
    }
    /**
     * Load is the same as Open, except for the parent component used for dialogs.
     * @param parent component for dialogs
     * @return model from file or null if cancelled
     */
    public Model load(Component parent){
        int returnVal = getFileChooser().showOpenDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = getFileChooser().getSelectedFile();
            Model model = read(file);
            return model;
        }
        return null;
    }

    /**
     * Saves the state of a model to file
     * @param model the model to save
     * @return the user's choice if the save is not done, otherwise JOptionPane.OK_OPTION
     */
    public int doSave(Model model){
        if (currentFile == null)
            return doSaveAs(model);
        return write(model, currentFile) ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
    }

    /**
     * Saves the state of a model to file
     * @param model the model to save
     * @return JOptionPane.CANCEL_OPTION if user cancels the file dialog, the user's choice if
     * replacing an existing file is declined, otherwise JOptionPane.OK_OPTION
     */
    public int doSaveAs(Model model){
        int returnVal = getFileChooser().showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File file;
            File _file = getFileChooser().getSelectedFile();
            String path = _file.getPath();
            // The extension test ignores case like the filter, so "show.UV1G" is kept as chosen.
            if (path.toLowerCase().endsWith(EXTENSION))
                file = _file;
            else
                file = new File(path +  EXTENSION);

            // Check if file exists
            if (file.exists()){
                String message = String.format(REPLACE_FILE_QUESTION, getFileChooser().getName(file));
                String title = getFileChooser().getDialogTitle();
                int choice = Messages.stdYesNoCancel(parent, message, title);
                // OK_OPTION and YES_OPTION are both 0, so a Yes answer proceeds to the write. No
                // or Cancel returns without writing.
                if (choice != JOptionPane.OK_OPTION )
                    return choice;
            }
            return write(model, file) ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
        } else
            return JOptionPane.CANCEL_OPTION;
    }

    /**
     * Write the state of the model to file
     * @param model the model to save
     * @param file the file to write to
     * @return whether the file was written
     */
    private boolean write(Model model, File file) {
        try (final FileOutputStream output = new FileOutputStream(file)) {
            Protocol.log("Writing " + file);
            // Must match the charset used by read and loadConfig, or non-ASCII text changes on a
            // round trip.
            Writer writer = new OutputStreamWriter(output, StandardCharsets.ISO_8859_1);
            writer.write(ByteUtilities.toJson(model));
            // Closing the writer flushes its buffered characters into the file. The
            // try-with-resources closes only the FileOutputStream, which would leave the buffered
            // text unwritten.
            writer.close();
            // The current file, flags and title are updated only after the text is written, so a
            // failed write leaves them as they were.
            currentFile = file;
            dirty = false;
            changed = false;
            adjustFrameTitle();
            setPreferences(file);
            return true;

        } catch (IOException e) {
            Messages.stdErrBox(parent, ERROR_WRITING_MESSAGE, e);
            return false;
        }

    }

    /**
     * Read the state of the model from file
     * @param file file to read
     */
    private Model read(File file) {
        try (final FileInputStream input = new FileInputStream(file)) {
            Protocol.log("Reading " + file);
            Reader reader = new InputStreamReader(input, StandardCharsets.ISO_8859_1);
            Model model = ByteUtilities.fromJson(reader, Model.class);
            reader.close();
            // Files written before scenes existed have no scene list. Such a file is refused and a
            // fresh untitled model is returned instead of null.
            if (model.getBeltPack(0).getScenes() == null){
                Messages.stdErrBox(parent, "Cannot read pre-Scenes configuration.");
                return doNew();     // Returns a model
            }
            currentFile = file;
            // Adjusted frequencies exist only in memory, so the model is marked dirty and the
            // title shows an asterisk right after opening.
            dirty = fixFrequencies(model, file);
            changed = false;        // Reading a file is not a change
            adjustFrameTitle();
            setPreferences(file);
            return model;
        } catch (IOException e) {
            Messages.stdErrBox(parent, ERROR_READING_MESSAGE, e);
        } catch (JsonParseException e) {
            Messages.stdErrBox(parent, ERROR_READING_MESSAGE, e);
        }
        return null;
    }

    /**
     * Read the state of the model from file
     * @param path path of config file
     */
    public Model loadConfig(String path) {
        // Unlike read, this leaves the current file, title and preferences untouched and does not
        // adjust illegal frequencies.
        final File file = new File(path);
        try (final FileInputStream input = new FileInputStream(file)) {
            Protocol.log("Reading " + file);
            Reader reader = new  InputStreamReader(input, StandardCharsets.ISO_8859_1);
            Model model = ByteUtilities.fromJson(reader, Model.class);
            reader.close();
            return model;
        } catch (IOException e) {
            Messages.stdErrBox(parent, ERROR_READING_MESSAGE, e);
        } catch (JsonParseException e) {
            Messages.stdErrBox(parent, ERROR_READING_MESSAGE, e);
        }
        return null;
    }

    private void adjustFrameTitle(){
        // The title reads "TITLE - country - name*". The country is indexed by the frequency rules
        // preference, which must stay within the list split from the resource.
        String fileName = currentFile == null ? NULL_FILE_NAME : getFileChooser().getName(currentFile);
        String dirtySign = (dirty || changed) ? "*" : "";
        String country = FREQ_RULE_NAMES[PreferenceManager.getFrequencyRules()];
        parent.setTitle(UV1GApplication.TITLE + " - " + country + " - "  + fileName + dirtySign);
    }

    private void setPreferences(File file){
        PreferenceManager.setConfigFile(file.getAbsolutePath());
        PreferenceManager.setConfigPath(file.getParentFile().getAbsolutePath());
    }

    /**
     * A .uv1g file created using one country's rules may contain frequency settings
     * that are not legal for another country. These bad frequencies are made legal
     * upon reading the file.
     * @param model Just read model to fix
     * @param file File being read.
     * @return true if a frequency failed and was adjusted
     */
    private boolean fixFrequencies(Model model, File file){
        boolean warningShown = false;
        // Base Station module frequencies
        final BaseTxSettings[] baseTxSettings = model.getBaseStation().getTxSettings();
        for (int i = 0; i < baseTxSettings.length; i++) {
            BaseTxSettings baseTxSetting = baseTxSettings[i];
            int frequency = baseTxSetting.getFrequency();
            if (!UHFrequencyText.isLegal(frequency)){
                // The warning appears at most once per file, however many settings are adjusted
                // across the base station and belt packs.
                if (!warningShown){
                    Messages.stdWarningBox(parent, String.format(FREQS_ADJUSTED_MESSAGE, file.getName()));
                    warningShown = true;
                }
                frequency = UHFrequencyText.makeLegal(frequency);
                byte moduleId = baseTxSetting.getModuleId();
                boolean enabled = baseTxSetting.getEnabled();
                byte power = baseTxSetting.getPower();
                // Only the frequency changes. Module id, enabled flag and power are copied into
                // the replacement setting, which goes back into the same array slot.
                baseTxSetting = new BaseTxSettings(moduleId, frequency, enabled, power);
                baseTxSettings[i] = baseTxSetting;
            }
        }

        // BeltPack module frequencies
        for (BeltPack beltPack : model.getBeltPacks()) {
            for (Scene scene : beltPack.getScenes()){
                final BeltRxSettings[] beltRxSettings = scene.getRxSettings();
                for (int i = 0; i < beltRxSettings.length; i++) {
                    BeltRxSettings beltRxSetting = beltRxSettings[i];
                    int frequency = beltRxSetting.getFrequency();
                    if (!UHFrequencyText.isLegal(frequency)){
                        if (!warningShown){
                            Messages.stdWarningBox(parent, String.format(FREQS_ADJUSTED_MESSAGE, file.getName()));
                            warningShown = true;
                        }
                        frequency = UHFrequencyText.makeLegal(frequency);
                        byte moduleId = beltRxSetting.getModuleId();
                        boolean enabled = beltRxSetting.getEnabled();
                        byte attenuation = beltRxSetting.getAttenuation();
                        // As for the base station, only the frequency changes and the attenuation
                        // is carried over.
                        beltRxSetting = new BeltRxSettings(moduleId, frequency, enabled, attenuation);
                        beltRxSettings[i] = beltRxSetting;
                    }
                }
            }
        }
        return warningShown;
    }
}
