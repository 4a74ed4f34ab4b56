/*
 * Parses strings like "v1.2.3" into a Version's major, minor and patch numbers.
 */
package unnamed;

import lanvivel.commons.model.Version;

import java.util.Locale;

public class VersionParser {
	//v1.0-beta.dev01

	public static Version parseVersion(String version){
		Version versionObj = new Version();
		String ver = version.toLowerCase(Locale.ROOT);
		if(ver.startsWith("v")){
			// Removes every 'v', not only the leading one.
			ver = ver.replaceAll("v","");
			if(ver.contains(".")){
				// Dots become dashes so one split yields all parts: "v1.0-beta.dev01" gives major
				// 1, minor 0, then "beta" throws, leaving patch unset.
				ver = ver.replace(".","-");
				String[] vs = ver.split("-");
				try {
					if(vs.length>0)
						versionObj.setMajor(Integer.parseInt(vs[0]));
					if(vs.length>1)
						versionObj.setMinor( Integer.parseInt(vs[1]));
					if(vs.length>2)
						versionObj.setPatch( Integer.parseInt(vs[2]));
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		// Input without a leading 'v' or without a dot returns a Version with nothing set.
		return  versionObj;
	}

}
