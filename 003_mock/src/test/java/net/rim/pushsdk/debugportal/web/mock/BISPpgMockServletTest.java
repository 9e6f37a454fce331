/*
 * Checks that servlet initialisation fails with a ServletException when its config turns on
 * send.notifications and supplies no other init parameter.
 */
package net.rim.pushsdk.debugportal.web.mock;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.Test;

public class BISPpgMockServletTest {

    @Test(expected = ServletException.class)
    public void notificationsWithoutBaseNotifyUrlFailToStart() throws ServletException {
        new BISPpgMockServlet().init(new ServletConfig() {
            public String getServletName() {
                return "BISPpgMockServlet";
            }

            public ServletContext getServletContext() {
                return null;
            }

            // Answers "true" only for send.notifications and null for every other name, so any
            // further setting the servlet reads comes back absent.
            public String getInitParameter(String name) {
                return name.equals("send.notifications") ? "true" : null;
            }

            @SuppressWarnings("rawtypes")
            public Enumeration getInitParameterNames() {
                // Lists send.notifications as the sole name, consistent with getInitParameter.
                return Collections.enumeration(Collections.singleton("send.notifications"));
            }
        });
    }
}
