package stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media FTP server (settings MEDIA_HOST, MEDIA_PORT, MEDIA_LOGIN, MEDIA_PASSWORD, MEDIA_FOLDER of
 * sync.FtpUploadTask, which cannot be had here): Apache FtpServer on 127.0.0.1 with one user whose home is a folder
 * of the test. What the app stores lands in that folder, where the test reads it.
 */
public class FtpStandIn implements AutoCloseable {
    private final FtpServer server;
    private final int port;
    private final File home;

    public FtpStandIn(File home, String login, String password) throws IOException, FtpException {
        this.home = home;
        home.mkdirs();
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(login);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        users.save(user);
        serverFactory.setUserManager(users);
        server = serverFactory.createServer();
        server.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return port;
    }

    /** A file as stored by the app, relative to the user's home (e.g. "media/77_S.jpg"). */
    public File file(String path) {
        return new File(home, path);
    }

    @Override
    public void close() {
        server.stop();
    }
}
