package net.rim.pushsdk.pap.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.pap.PapService;

import org.apache.log4j.Logger;

/**
 * Receives PAP result notifications POSTed by the PPG, hands each to the PAP service of the
 * subclass and writes the service's answer back.
 */
public abstract class BasicNotificationServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LogFactory.getLogger(BasicNotificationServlet.class);

    /**
     * Gets the PAP service that handles the notifications.
     *
     * @return the PAP service
     */
    protected abstract PapService getPapService();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        InputStream in = request.getInputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        int read;
        while ((read = in.read(buf)) > 0) {
            content.write(buf, 0, read);
        }
        String notification = content.toString("UTF-8");
        if (log.isDebugEnabled()) {
            log.debug("Received notification: " + notification);
        }

        String answer = getPapService().handleResultNotification(notification);

        response.setContentType("application/xml");
        OutputStream out = response.getOutputStream();
        out.write(answer.getBytes("UTF-8"));
        out.close();
    }
}
