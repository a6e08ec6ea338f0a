// Stand-in for the install4j runtime API: UpdateChecker, which downloads and reads an install4j
// updates.xml (root <updateDescriptor>, one <entry newVersion="x.y.z" .../> per offered version).
package com.install4j.api.update;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateChecker {
    private static final int TIMEOUT_MILLIS = 2000;

    public static UpdateDescriptor getUpdateDescriptor(UpdateCheckRequest request)
            throws UserCanceledException, IOException {
        // The display mode and the askForProxy flag are dropped, so this stub never prompts;
        // install4j's checker can ask the user for proxy settings and throws UserCanceledException
        // if that dialog is cancelled.
        return getUpdateDescriptor(request.url, request.mode);
    }

    public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode)
            throws UserCanceledException, IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        Element root;
        try (InputStream in = connection.getInputStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read update descriptor " + url + ": " + e.getMessage(), e);
        }
        if (!root.getTagName().equals("updateDescriptor")) {
            throw new IOException("Not an update descriptor: " + url);
        }
        List<UpdateDescriptorEntry> entries = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName("entry");
        for (int i = 0; i < nodes.getLength(); i++) {
            entries.add(new UpdateDescriptorEntry(((Element) nodes.item(i)).getAttribute("newVersion")));
        }
        return new UpdateDescriptor(entries, installedVersion());
    }

    /** The launcher would know the installed version; here a system property or the program's version file. */
    private static String installedVersion() {
        String version = System.getProperty("install4j.appVersion");
        if (version != null) {
            return version;
        }
        Properties props = new Properties();
        try (InputStream in = UpdateChecker.class.getResourceAsStream("/com/pelnetro/uv1g/version_properties.txt")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            // no version file: treated as 0.0.0
        }
        return props.getProperty("version.number", "0.0.0");
    }
}
