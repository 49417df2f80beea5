package com.sellevia.flexlm.mgmt;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.LicenseCertificate;
import com.sellevia.flexlm.lictext.LicenseElement;
import com.sellevia.flexlm.lictext.LicenseGroup;
import com.sellevia.flexlm.lictext.PackageLine;
import com.sellevia.flexlm.lictext.UpgradeLine;
import com.sellevia.flexlm.lictext.VendorLine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * <p>
 * This class represents the offline version of a license file.
 * It can be used to provide information to the user about a license file,
 * but not about a running lmgrd.
 * <p></p>
 * Instantiating this class and calling <code>getVendors()</code> will return the vendors
 * specified in the license file, not the vendors currently being hosted by
 * a running lmgrd.
 * <p></p>
 *
 *
 */
public class ManagementLicenseFile
{
    protected LinkedList certificates;

    /**
     * The file is parsed once here. The false flag and adminInfo are passed straight to
     * LicenseGroup.
     */
    public ManagementLicenseFile(String filename)
            throws FlexlmException
    {
        LicenseGroup tempGroup = new LicenseGroup(filename, new adminInfo(), false);
        // The getters below read this list on every call and do not cache their results.
        certificates = tempGroup.getLicenseCertificateList();
    }

    /**
     * This constructor leaves certificates null; a subclass must set it before any getter runs.
     */
    protected ManagementLicenseFile()
    {
        // Default empty constructor for subclass access
    }

    /**
    * Get the vendor information stored in this license file
    * @return VendorLine[] of vendor lines stored in this license file, or null if there are none
    */
    public VendorLine[] getVendors()
    {
        VendorLine[] retVendors = null;
        ArrayList tempVendors = new ArrayList();
        ListIterator certi = certificates.listIterator(0);
        while(certi.hasNext())
        {
            LicenseCertificate cert = (LicenseCertificate)certi.next();
            tempVendors.addAll(cert.getVendors());
        }
        if(tempVendors.size() > 0)
        {
            retVendors = new VendorLine[tempVendors.size()];
            retVendors = (VendorLine[])tempVendors.toArray(retVendors);
        }
        return retVendors;
    }

    /**
     * Returns the LinkedList of licenseCertificates in this file.
     * @return LinkedList of LicenseCertificates maintained in this ManagementLicenseFile.
     * @see ManagementLicenseFile
     */
    public LinkedList getCertificateList()
    {
        return certificates;
    }
    
    /**
     * Returns the list of features in the license file object that are
     * superseded by another feature.
     * @return FeatureLine[] Of superseded features. Returns null if there are no superseded features.
     * @see ManagementLicenseFile
     */
    public FeatureLine[] getSupersededFeatures()
    {
        LinkedList allFeatures = new LinkedList();
        ListIterator certi = certificates.listIterator(0);
        while(certi.hasNext())
        {
            LicenseCertificate cert = (LicenseCertificate)certi.next();
            allFeatures.addAll(cert.getFeatures());
        }
        // Features from every certificate are pooled, so a line can be superseded by one in
        // another certificate.
        LinkedList superseded = getSuperseded(allFeatures);
        FeatureLine[] retFeatures = null;
        if(superseded.size() > 0)
        {
            retFeatures = new FeatureLine[superseded.size()];
            retFeatures = (FeatureLine[])superseded.toArray(retFeatures);
        }
        return retFeatures;
    }

    /**
     * Returns the list of upgrades in the license file object that are
     * superseded by another upgrade.
     * @return UpgradeLine[] Of superseded upgrades. Returns null if there are no superseded upgrades.
     * @see ManagementLicenseFile
     */
    public UpgradeLine[] getSupersededUpgrades()
    {
        LinkedList allUpgrades = new LinkedList();
        ListIterator certi = certificates.listIterator(0);
        while(certi.hasNext())
        {
            LicenseCertificate cert = (LicenseCertificate)certi.next();
            allUpgrades.addAll(cert.getUpgrades());
        }
        LinkedList superseded = getSuperseded(allUpgrades);
        UpgradeLine[] retUpgrades = null;
        if(superseded.size() > 0)
        {
            retUpgrades = new UpgradeLine[superseded.size()];
            retUpgrades = (UpgradeLine[])superseded.toArray(retUpgrades);
        }
        return retUpgrades;
    }

    /**
     * Returns the list of packages in the license file object that are
     * superseded by another package.
     * @return PackageLine[] Of superseded packages. Returns null if there are no superseded packages.
     * @see ManagementLicenseFile
     */
    public PackageLine[] getSupersededPackages()
    {
        LinkedList allPackages = new LinkedList();
        ListIterator certi = certificates.listIterator(0);
        while(certi.hasNext())
        {
            LicenseCertificate cert = (LicenseCertificate)certi.next();
            allPackages.addAll(cert.getPackages());
        }
        LinkedList superseded = getSuperseded(allPackages);
        PackageLine[] retPackages = null;
        if(superseded.size() > 0)
        {
            retPackages = new PackageLine[superseded.size()];
            retPackages = (PackageLine[])superseded.toArray(retPackages);
        }
        return retPackages;
    }

    /**
     * Utility method to do the work of the above three methods. We expect the LinkedList to
     * be a list of LicenseElements.
     */
    private static LinkedList getSuperseded(LinkedList licenseElements)
    {
        // Initialize a blank list to return if no inputs
        LinkedList superseded = new LinkedList();
        if(licenseElements != null)
        {
            // This marks elements in place. The shared Feature, Upgrade or Package objects keep
            // their superseded flag after the call returns.
            LicenseElement.applySupersede(licenseElements, false);
            ListIterator featuresi = licenseElements.listIterator(0);
            // Collect the elements marked as superseded
            while(featuresi.hasNext())
            {
                LicenseElement le = (LicenseElement)featuresi.next();
                if(le.isSuperseded())
                {
                    superseded.add(le);
                }
            }
        }
        return superseded;
    }
}
