package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnetro.uv1g.actions.ActionID;
import com.pelnetro.uv1g.actions.ActionManager;
import com.pelnetro.uv1g.comm.ProgressTracker;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Every language bundle a built class reads loads with all the keys it reads. */
class BundlesTest {

    /** Most keys are read by static fields, so a missing one fails the class initialisation. */
    @Test
    void everyClassUsingI18NInitializes() throws Exception {
        Path root = Paths.get(I18N.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> failures = new ArrayList<>();
        Locale saved = Locale.getDefault();
        // Only the base (English) files ship, so any other default locale must fall back to them.
        Locale.setDefault(Locale.FRANCE);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("com/pelnetro/uv1g/I18N")) {
                    continue;
                }
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    Class.forName(name, true, getClass().getClassLoader());
                } catch (Throwable e) {
                    failures.add(name + ": " + e + " <- " + e.getCause());
                }
            }
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals(List.of(), failures);
    }

    /** Keys looked up at run time: action labels by ActionID name, progress messages by key. */
    @Test
    void runTimeKeysExist() throws Exception {
        I18N actions = new I18N(ActionManager.class);
        for (ActionID id : ActionID.values()) {
            assertFalse(actions.getString(id).isEmpty(), id.name());
        }
        I18N progress = new I18N(ProgressDialog.class);
        for (Field field : ProgressTracker.class.getFields()) {
            if (field.getType() == String.class) {
                assertFalse(progress.getString(field.get(null)).isEmpty(), field.getName());
            }
        }
    }
}
