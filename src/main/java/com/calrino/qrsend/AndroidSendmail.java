/*
 * Sends one plain-text mail over SMTP using credentials fixed at construction. SendMail hands its
 * four arguments to an AsyncTask. The task builds JavaMail session properties from the server and
 * port fields, authenticates through the inner SimpleAuthenticator, and sends on a background
 * thread. The outcome reaches the SendMailed callback on the UI thread as the string OK or NG.
 * Header and body text are encoded as ISO-2022-JP.
 */
package com.calrino.qrsend;

import android.os.AsyncTask;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class AndroidSendmail {
    private final String server;
    private final String port;
    private final String userid;
    private final String password;
    /**
     * Display name placed beside the sender address in the From header, while userid is the login
     * name used for authentication.
     */
    private final String username;

    public AndroidSendmail(String server,String port,String userid,String password,String username) {
        this.server   = server;
        this.port     = port;
        this.userid   = userid;
        this.password = password;
        this.username = username;
    }

    public void SendMail(final String to, final String from, final String subject, final String body, final SendMailed sm) {
        new AsyncTask<String,Void,String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    Properties props = new Properties();

                    // Every branch, including the three known host names, sets mail.smtp.host to
                    // the same text as server, so the host is always the field value.
                    if( server.equals("smtp.mail.yahoo.co.jp") ){
                        // Yahoo
                        props.put( "mail.smtp.host", "smtp.mail.yahoo.co.jp" );
                    }else if( server.equals("smtp.live.com") ){
                        // Hotmail
                        props.put( "mail.smtp.host", "smtp.live.com" );
                    }else if( server.equals("smtp.gmail.com") ){
                        // Gmail
                        props.put( "mail.smtp.host", "smtp.gmail.com" );
                    }else {
                        props.put("mail.smtp.host",server);
                    }
                    props.put("mail.smtp.port",port);
                    props.put("mail.smtp.auth","true");

                    // Port 465 means implicit SSL: the socket factory opens a TLS socket at once,
                    // and fallback false stops a retry over a plain socket. Port 587 instead
                    // upgrades a plain connection with STARTTLS, and any other port sends with
                    // authentication but neither setting.
                    if( port.equals("465") ) {
                        props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
                        props.put("mail.smtp.socketFactory.fallback", "false");
                        props.put("mail.smtp.socketFactory.port",port);
                    }

                    if( port.equals("587") ) {
                        props.put("mail.smtp.starttls.enable","true");
                    }

                    SimpleAuthenticator sa = new SimpleAuthenticator(userid,password);
                    Session MailSession = Session.getInstance(props,sa);

                    MimeMessage msg = new MimeMessage(MailSession);
                    // params follow the execute order of to, from, subject and body; the recipient
                    // string may hold several comma-separated addresses.
                    msg.setRecipients(Message.RecipientType.TO,params[0]);
                    msg.setFrom(new InternetAddress(params[1],username, "ISO-2022-JP"));
                    msg.setSubject( MimeUtility.encodeText(params[2], "iso-2022-jp", "B"));
                    msg.setContent(params[3],"text/plain; charset=\"iso-2022-jp\"");
                    Transport.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "NG";
                }
                return "OK";
            }
            @Override
            protected void onPostExecute(String result){
                // Runs on the UI thread, so the callback may update views directly.
                sm.onMailResult(result);
            }
        }.execute(to, from, subject, body);
    }

    public interface SendMailed{
        void onMailResult(String result);
    }

    /**
     * Supplies userid and password when the session asks for authentication, which mail.smtp.auth
     * true makes it do.
     */
    private class SimpleAuthenticator extends Authenticator {
        private String user_string  = null;
        private String pass_string = null;

        public SimpleAuthenticator (String user_s,String pass_s) {
            user_string = user_s;
            pass_string = pass_s;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(user_string, pass_string);
        }
    }
}
