/*
 * Stand-in for the license manager daemon (lmgrd) and its vendor daemons, for trying and testing this
 * library; it is not the real server. It answers LicenseServer's requests from its license path and
 * state file, and grants no licence: it takes no checkout request.
 *
 *     java -cp target/classes stubs/Lmgrd.java -c LICENSE_PATH -p PORT [-s STATE_FILE] [-l DEBUG_LOG]
 *
 * The daemons are the VENDOR lines; a daemon serves the FEATURE/INCREMENT lines of its vendor, and the
 * lmgrd (empty vendor) all of them. State file lines: "USER feature user node display", a checkout
 * held (handles 1, 2, ... in file order), and "FULFILL fulfillId productId entitlementId feature...".
 * Its errors: (-15, 6012) vendor not listed or shut down; (-42, 6001) unknown feature; (-42, 6002)
 * checkout not held; (-42, 6003) no report log; (-42, 6004) checkouts held at shutdown; (-42, 6005)
 * unknown daemon; (-42, 6006) a log can't be written.
 */

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.ServerInfo;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.comm.FulfillStatusRespMessage;
import com.sellevia.flexlm.comm.Message;
import com.sellevia.flexlm.comm.VendorListRespMessage;
import com.sellevia.flexlm.fulfillstatus.StatusHandle;
import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.LicenseCertificate;
import com.sellevia.flexlm.lictext.LicenseGroup;
import com.sellevia.flexlm.lictext.VendorLine;
import com.sellevia.flexlm.mgmt.adminInfo;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.function.Function;

public class Lmgrd implements Runnable
{
    static final String[] TYPES = {"CONNECT", "DAEMONS", "FEATURES", "DETAILS", "USAGE", "INFO", "CHECKIN",
            "REPORTLOG", "NEWREPORTLOG", "DEBUGLOG", "USERS", "SHUTDOWN", "REREAD", "PATHS", "ISMASTER",
            "VENDORS", "FULFILL"};
    /**
     * These fixed values answer every CONNECT and, joined as 1.0a, every INFO, where a real lmgrd
     * reports its own release.
     */
    static final int VERSION = 1;
    static final int REVISION = 0;
    static final String PATCH = "a";
    static String licensePath;
    static int port;
    static String debugLog;
    static Vector<String> daemons;
    static Vector<FeatureLine> lines;
    static Vector<String[]> servers;
    static final Vector<String[]> checkouts = new Vector<>();
    static final Vector<String[]> fulfillments = new Vector<>();
    static final Vector<String> down = new Vector<>();
    static final HashMap<String, String> reportLogs = new HashMap<>();

    private final Socket socket;
    private String vendor = "";
    private Object who;

    Lmgrd(Socket socket)
    {
        this.socket = socket;
    }

    public static void main(String[] args) throws Exception
    {
        String state = null;
        // Options are read in pairs and an unknown one is skipped with the argument after it; the
        // port comes from -p here, while a real lmgrd takes it from the SERVER line of its
        // license.
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            switch (args[i])
            {
                case "-c" -> licensePath = args[i + 1];
                case "-p" -> port = Integer.parseInt(args[i + 1]);
                case "-s" -> state = args[i + 1];
                case "-l" -> debugLog = args[i + 1];
                default -> { }
            }
        }
        if (licensePath == null || port == 0)
        {
            System.err.println("usage: Lmgrd -c LICENSE_PATH -p PORT [-s STATE_FILE] [-l DEBUG_LOG]");
            System.exit(2);
        }
        reread("");
        for (String line : state == null ? new Vector<String>() : Files.readAllLines(Path.of(state)))
        {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("USER") && f.length == 5)
            {
                checkouts.add(Arrays.copyOfRange(f, 1, 5));
            }
            else if (f[0].equals("FULFILL") && f.length > 3)
            {
                fulfillments.add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
        ServerSocket listener = new ServerSocket(port);
        while (true)
        {
            new Thread(new Lmgrd(listener.accept())).start();
        }
    }

    /**
     * Parses the license path again: all daemons' lines, or the named vendor's only.
     */
    static void reread(String vendor) throws FlexlmException
    {
        Vector<String> newDaemons = new Vector<>();
        Vector<FeatureLine> newLines = new Vector<>();
        Vector<String[]> newServers = new Vector<>();
        for (LicenseCertificate c : new LicenseGroup(licensePath, new adminInfo(), false).getLicenseCertificateList())
        {
            for (VendorLine v : c.getVendors())
            {
                newDaemons.add(v.getName());
            }
            newLines.addAll(c.getFeatures());
            newServers.addAll(c.getServers());
        }
        if (vendor.isEmpty())
        {
            daemons = newDaemons;
            lines = newLines;
            servers = newServers;
        }
        else
        {
            lines.removeIf(f -> f.getVendorName().equals(vendor));
            newLines.removeIf(f -> !f.getVendorName().equals(vendor));
            lines.addAll(newLines);
        }
    }

    /**
     * The lines of the daemon ("" for all) with this name (null for any).
     */
    static Vector<FeatureLine> served(String daemon, Object name)
    {
        Vector<FeatureLine> served = new Vector<>();
        for (FeatureLine f : lines)
        {
            if ((daemon.isEmpty() || f.getVendorName().equals(daemon)) && (name == null || f.getName().equals(name)))
            {
                served.add(f);
            }
        }
        return served;
    }

    /**
     * The handles of the checkouts held on the daemon's features ("" for all).
     */
    static Vector<Integer> held(String daemon)
    {
        Vector<Integer> handles = new Vector<>();
        for (int i = 0; i < checkouts.size(); i++)
        {
            if (checkouts.get(i) != null && !served(daemon, checkouts.get(i)[0]).isEmpty())
            {
                handles.add(i + 1);
            }
        }
        return handles;
    }

    /**
     * The distinct values of one field of the lines, in line order.
     */
    static String[] distinct(Vector<FeatureLine> lines, Function<Feature, String> field)
    {
        Vector<String> values = new Vector<>();
        for (FeatureLine f : lines)
        {
            if (!values.contains(field.apply(f)))
            {
                values.add(field.apply(f));
            }
        }
        return values.toArray(new String[0]);
    }

    static void append(String path, String text) throws FlexlmException
    {
        try
        {
            Files.writeString(Path.of(path), text, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        }
        catch (IOException e)
        {
            throw new FlexlmException(-42, 6006);
        }
    }

    static Message reply(Object value)
    {
        return new Message("OK", value);
    }

    public void run()
    {
        try (socket)
        {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true)
            {
                Message request = (Message)in.readObject();
                Message reply;
                try
                {
                    synchronized (Lmgrd.class)
                    {
                        reply = handle(request.getType(), request.getArgs());
                    }
                }
                catch (FlexlmException e)
                {
                    reply = new Message("ERROR", e.getMajor(), e.getMinor());
                }
                out.writeObject(reply);
                out.flush();
                out.reset();
                if (reply.getType().equals("EXIT"))
                {
                    System.exit(0);
                }
                if (reply.getType().equals("ERROR") && request.getType().equals("CONNECT"))
                {
                    return;
                }
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            // The client has gone.
        }
    }

    private Message handle(String type, Object[] a) throws FlexlmException
    {
        if (type.equals("CONNECT"))
        {
            vendor = (String)a[0];
            who = a[1];
        }
        String entry = (vendor.isEmpty() ? "lmgrd" : vendor) + " " + type + " " + Arrays.deepToString(a) + " by " + who
                + System.lineSeparator();
        if (debugLog == null)
        {
            System.out.print(entry);
        }
        else
        {
            append(debugLog, entry);
        }
        if (reportLogs.containsKey(vendor))
        {
            append(reportLogs.get(vendor), entry);
        }
        switch (type)
        {
            case "CONNECT":
                if (!vendor.isEmpty() && (!daemons.contains(vendor) || down.contains(vendor)))
                {
                    throw new FlexlmException(-15, 6012);
                }
                return new Message("OK", VERSION, REVISION, PATCH, TYPES);
            case "DAEMONS":
                return reply(String.join(" ", daemons));
            case "FEATURES":
                return reply(distinct(served(vendor, null), Feature::getName));
            case "DETAILS":
                Vector<FeatureLine> details = served(vendor, a[0]);
                if (details.isEmpty())
                {
                    throw new FlexlmException(-42, 6001);
                }
                return reply(details.toArray(new Feature[0]));
            case "USAGE":
                int issued = 0;
                int inUse = 0;
                for (FeatureLine f : served(vendor, a[0]))
                {
                    issued += f.getCount();
                }
                for (int h : held(vendor))
                {
                    inUse += checkouts.get(h - 1)[0].equals(a[0]) ? 1 : 0;
                }
                return reply(new FeatureUsage((String)a[0], issued, inUse));
            case "USERS":
                Userlist users = new Userlist();
                for (int h : held(vendor))
                {
                    String[] c = checkouts.get(h - 1);
                    if (c[1].equals(a[0]) || c[2].equals(a[0]))
                    {
                        users.add(c, h);
                    }
                }
                return reply(users);
            case "CHECKIN":
                for (int h : held(vendor))
                {
                    String[] c = checkouts.get(h - 1);
                    if (c[0].equals(a[0]) && (a.length == 2 ? a[1].equals(h) : Arrays.equals(c, a)))
                    {
                        checkouts.set(h - 1, null);
                        return reply(null);
                    }
                }
                throw new FlexlmException(-42, 6002);
            case "REPORTLOG":
                reportLogs.put(vendor, (String)a[0]);
                append((String)a[0], "");
                return reply(null);
            case "NEWREPORTLOG":
                if (!reportLogs.containsKey(vendor))
                {
                    throw new FlexlmException(-42, 6003);
                }
                if (!new File(reportLogs.get(vendor)).renameTo(new File((String)a[0])))
                {
                    throw new FlexlmException(-42, 6006);
                }
                append(reportLogs.get(vendor), "");
                return reply(null);
            case "DEBUGLOG":
                debugLog = (String)a[0];
                return reply(null);
            case "SHUTDOWN":
                String daemon = (String)a[0];
                if (!daemon.isEmpty() && !daemons.contains(daemon))
                {
                    throw new FlexlmException(-42, 6005);
                }
                if (!(Boolean)a[1] && !held(daemon).isEmpty())
                {
                    throw new FlexlmException(-42, 6004);
                }
                if (daemon.isEmpty())
                {
                    return new Message("EXIT");
                }
                // The vendor is only marked down: later CONNECTs to it are refused, yet no process
                // ends and no reread clears the mark, unlike lmdown on a real lmgrd, which stops
                // that vendor daemon.
                down.add(daemon);
                return reply(null);
            case "REREAD":
                reread((String)a[0]);
                return reply(null);
            case "PATHS":
                return reply(licensePath);
            case "INFO":
            case "ISMASTER":
                String[] own = null;
                for (String[] s : servers)
                {
                    own = String.valueOf(port).equals(s[2]) ? s : own;
                }
                String host = own == null ? "localhost" : own[0];
                if (type.equals("INFO"))
                {
                    return reply(new ServerInfo(host, port, VERSION + "." + REVISION + PATCH, licensePath));
                }
                if (a.length > 0)
                {
                    return reply(((String)a[0]).equalsIgnoreCase(servers.isEmpty() ? host : servers.get(0)[0]));
                }
                return reply(servers.isEmpty() || servers.get(0) == own);
            case "VENDORS":
                if (!daemons.contains(a[0]))
                {
                    throw new FlexlmException(-42, 6005);
                }
                return new VendorListRespMessage(distinct(served((String)a[0], null), Feature::getVendorName));
            case "FULFILL":
                Vector<String[]> records = new Vector<>();
                for (String[] r : fulfillments)
                {
                    boolean match = a[4] == null || ((String)a[4]).isEmpty()
                            || Arrays.asList(r).subList(3, r.length).contains(a[4]);
                    for (int i = 0; i < 3; i++)
                    {
                        match &= a[i + 1] == null || ((String)a[i + 1]).isEmpty() || r[i].equals(a[i + 1]);
                    }
                    if (match)
                    {
                        records.add((Boolean)a[0] ? r : new String[] {r[0]});
                    }
                }
                return new FulfillStatusRespMessage(new StatusHandle(records.toArray(new String[0][])));
            default:
                throw new FlexlmException(-18, 6007);
        }
    }
}
