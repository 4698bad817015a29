/*
 * Decides whether a string is written in IPv4 or IPv6 address syntax. isValid tries the
 * dotted-quad check first and falls back to the IPv6 check, which reuses the IPv4 check for a
 * dotted quad in the last group. The IPv4 check uses a stored regular expression that captures
 * four runs of one to three digits, and the code then applies the range and leading-zero rules. A
 * shared instance is available through getInstance.
 */
package org.apache.validator.ip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.validator.routines.RegexValidator;

public class InetAddressValidator implements Serializable{
    private static final InetAddressValidator INSTANCE = new InetAddressValidator();
    private final RegexValidator regexValidator = new RegexValidator("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    public static InetAddressValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String inetAddress) {
        return isValidInet4Address(inetAddress) || isValidInet6Address(inetAddress);
    }

    public boolean isValidInet4Address(String inet4Address) {
        boolean result = false;

        String[] groups = regexValidator.match(inet4Address);

        if (groups != null) {
            for (String ipSegment : groups) {
                if (ipSegment == null || ipSegment.length() == 0) {
                    return result;
                }

                int iIpSegment;

                try {
                    iIpSegment = Integer.parseInt(ipSegment);
                } catch(NumberFormatException e) {
                    return result;
                }

                if (iIpSegment > 255) {
                    return result;
                }

                if (ipSegment.length() > 1 && ipSegment.startsWith("0")) {
                    return result;
                }

            }
            result = true;
        }

        return result;
    }

    public boolean isValidInet6Address(String inet6Address) {
        boolean containsCompressedZeroes = inet6Address.contains("::");
        if (containsCompressedZeroes && (inet6Address.indexOf("::") != inet6Address.lastIndexOf("::"))) {
            return false;
        }

        if ((inet6Address.startsWith(":") && !inet6Address.startsWith("::")) || (inet6Address.endsWith(":") && !inet6Address.endsWith("::"))) {
            return false;
        }

        // split drops trailing empty strings, so the compressed cases are adjusted below to leave
        // exactly one empty group for "::". "::1" splits to ["", "", "1"] and loses one leading
        // entry, and "1::" splits to ["1"] and gains one.
        String[] octets = inet6Address.split(":");
        if (containsCompressedZeroes) {
            List<String> octetList = new ArrayList<>( Arrays.asList(octets) );
            if (inet6Address.endsWith("::")) {
                octetList.add("");
            } else if (inet6Address.startsWith("::") && !octetList.isEmpty()) {
                octetList.remove(0);
            }
            octets = octetList.toArray(new String[octetList.size()]);
        }

        if (octets.length > 8)
            return false;

        int validOctets = 0;
        int emptyOctets = 0;

        for (int index = 0; index < octets.length; index++) {
            String octet = octets[index];

            if (octet.length() == 0) {
                emptyOctets++;
                if (emptyOctets > 1) {
                    return false;
                }
            } else {
                emptyOctets = 0;
                if (octet.contains(".")) {
                    if (!inet6Address.endsWith(octet)) {
                        return false;
                    }

                    // A dotted quad must be the final group, and because it fills two of the eight
                    // 16-bit slots, it may sit at index 6 at the latest.
                    if (index != octets.length - 1 || index > 6) {
                        return false;
                    }

                    if (!isValidInet4Address(octet)) {
                        return false;
                    }
                    validOctets += 2;
                    continue;
                }

                if (octet.length() > 4) {
                    return false;
                }

                try {
                    int octetInt = Integer.valueOf(octet, 16);
                    if (octetInt < 0 || octetInt > 0xffff) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            validOctets++;
        }

        // Without "::" the groups must cover all eight slots, for example eight hex groups, or six
        // hex groups plus a dotted quad. With "::", any count up to eight is accepted.
        return validOctets < 8 && !containsCompressedZeroes ? false : true;
    }
}
