package report_generator;

import java.util.Objects;

/**
 * 
 * One incompatible symbol of a package, with one change and its effect,
 * as found in a compatible report of ABI compliance checker
 */
public class Api {
	/** Text fields, "" until set so that no sheet cell gets null **/
	private String full_name = "";
	private String short_name = "";
	private String type = "";
	private String change = "";
	private String effect = "";
	private String packageName = "";
	private String apiType = "";

	/**
	 * 
	 * @param fullName is the full signature of the symbol
	 */
	public Api(String fullName) {
		full_name = fullName;
	}

	public void setup(String type, String shortName, String change, String effect) {
		this.type = type;
		short_name = shortName;
		this.change = change;
		this.effect = effect;
	}

	/**
	 * Takes all fields of another Api
	 * @param other is the Api to copy from
	 */
	public void copy(Api other) {
		full_name = other.full_name;
		short_name = other.short_name;
		type = other.type;
		change = other.change;
		effect = other.effect;
		packageName = other.packageName;
		apiType = other.apiType;
	}

	/**
	 * Two Api are the same entry when package, full name, type, change and effect are equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Api))
			return false;
		Api api = (Api) obj;
		return packageName.equals(api.packageName) && full_name.equals(api.full_name)
				&& type.equals(api.type) && change.equals(api.change) && effect.equals(api.effect);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageName, full_name, type, change, effect);
	}

	public String getFull_name() {
		return full_name;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setApiType(String apiType) {
		this.apiType = apiType;
	}
}
