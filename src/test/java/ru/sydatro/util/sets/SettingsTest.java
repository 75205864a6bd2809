/*
 * Checks where a setting's value comes from: a text source registered with the global
 * SettingsManager first, then a system property, then the group's default. Sample has one
 * reflective group whose constants describe host, port and user. The test dumps the current values
 * to text and to XML and reads each one back. tearDown unregisters the source and clears the
 * property because the manager and system properties outlive a single test.
 */
package ru.sydatro.util.sets;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import ru.sydatro.util.sets.text.SetsNode;
import ru.sydatro.util.sets.text.XMLProps;

public class SettingsTest {

    public static class Sample implements IObjectWithSettings {
        String host, port, user;
        public String getSettingsName() { return "smpl"; }
        public ISettingsGroup[] getSettings() { return new ISettingsGroup[] { new Net() }; }
        public void notifyAllSettingsDefined() { }

        /**
         * For each setting the constants give an index, a default and, for host, a description;
         * the assertions see the description and the default u0 come through.
         */
        public class Net extends ReflectSettingsGroup {
            static final int HOST_IND = 0;
            static final String HOST_DEF_VAL = "h0";
            static final String HOST_DESC = "host: name = x";
            static final int PORT_IND = 1;
            static final String PORT_DEF_VAL = "80";
            static final int USER_IND = 2;
            static final String USER_DEF_VAL = "u0";

            public Object get(SettingDescription sd) {
                // Any index other than 0 or 1 maps to user.
                return sd.getIndex() == 0 ? host : sd.getIndex() == 1 ? port : user;
            }
            public void set(SettingDescription sd, Object v) {
                if (sd.getIndex() == 0) host = (String) v;
                else if (sd.getIndex() == 1) port = (String) v;
                else user = (String) v;
            }
        }
    }

    /**
     * Keys take the form settingsName~groupClass~SETTING, with the group named by its class.
     */
    public static final String GROUP = Sample.Net.class.getName();
    SetsNode source;

    @After
    public void tearDown() {
        SettingsManager.getManager().removeSettingsSource(source);
        System.clearProperty("smpl~" + GROUP + "~PORT");
    }

    @Test
    public void valuesComeFromSourceThenSystemPropertyThenDefault() {
        SetsNode gen = new SetsNode("root", "desc", "v");
        SettingsGenerator.reflectDefaults(Sample.class, gen);
        // Descriptions are written out as comment lines starting with #.
        assertTrue(gen.toString().contains("# host: name = x"));

        // Backslash-colon escapes a colon, and the later = and # stay part of the value, which is
        // expected to read back as "my host:1 = #2".
        source = new SetsNode("smpl~" + GROUP + "~HOST=my host\\:1 = #2\n");
        SettingsManager sm = SettingsManager.getManager();
        sm.addSettingsSource(source);
        // The source has no PORT entry, so this property supplies 8080; user has neither and falls
        // back to u0.
        System.setProperty("smpl~" + GROUP + "~PORT", "8080");
        Sample s = new Sample();
        sm.apply(s);
        assertEquals("my host:1 = #2", s.host);
        assertEquals("8080", s.port);
        assertEquals("u0", s.user);

        SetsNode dump = new SetsNode("root", "desc", "v");
        SettingsGenerator.pullCurrent(s, dump);
        // Parsing the printed text again checks that the dump survives a round trip.
        SetsNode reread = new SetsNode(dump.toString());
        XMLProps xml;
        try {
            xml = new XMLProps(dump.toXMLString());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        SettingDescription[] sds = s.getSettings()[0].getSetsGroupDesc().getSettingsDescriptions();
        for (int i = 0; i < sds.length; i++) {
            Object expected = s.getSettings()[0].get(sds[i]);
            assertTrue(reread.hasValue("smpl", GROUP, sds[i]));
            try {
                assertEquals(expected, reread.getValue("smpl", GROUP, sds[i]));
                assertEquals(expected, xml.getValue("smpl", GROUP, sds[i]));
            } catch (NoSuchValueException e) {
                throw new AssertionError(e);
            }
        }
        // A different settings name does not match, even for the same group and setting.
        assertFalse(reread.hasValue("other", GROUP, sds[0]));
    }
}
