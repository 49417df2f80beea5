/*
 * The library's example: what a person checking a license server wants to see.
 *     java -cp target/classes examples/Status.java PORT HOST
 */

import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.mgmt.LmgrdInfo;
import com.sellevia.flexlm.mgmt.ManagementLicenseServer;

public class Status
{
    public static void main(String[] args) throws Exception
    {
        // args[0] is the port and args[1] the host, as in the usage line; a missing or non-numeric
        // port ends the run with an exception before any connection is made.
        int port = Integer.parseInt(args[0]);
        String host = args[1];
        // The version printed here includes the patch, and it is printed once for the whole lmgrd.
        LmgrdInfo lmgrd = LmgrdInfo.getLmgrdInfo(port, host);
        System.out.println("lmgrd " + lmgrd.getVersionStringWithPatch() + " at " + port + "@" + host);
        for (String vendor : lmgrd.getVendors())
        {
            // Each vendor is checked first, so only daemons reported as up get a connection and
            // feature queries.
            boolean up = LmgrdInfo.vendorIsUp(port, host, vendor);
            System.out.println(vendor + (up ? ": up" : ": down"));
            if (up)
            {
                // Each vendor that is up gets one connection, and its feature list and all of its
                // usage queries go through it.
                ManagementLicenseServer server = new ManagementLicenseServer(port, host, vendor);
                for (String feature : server.getFeatureList())
                {
                    FeatureUsage usage = server.getFeatureUsage(new FeatureSpecifier(feature));
                    // Prints the licenses in use against those issued, for example "draw: 3 of 10
                    // in use".
                    System.out.println("    " + feature + ": " + usage.getInUse() + " of " + usage.getIssued() + " in use");
                }
            }
        }
    }
}
