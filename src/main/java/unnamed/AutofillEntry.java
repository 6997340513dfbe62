/*
 * Holds one remembered input value, plus a lastUsed time and the page URI, form action, id and
 * method, and input id, type and name that identify where the value was typed. Entries are built
 * from a live InputElement, turned into record-store bytes by toBytes, read back by fromBytes, and
 * tested against later inputs by matches. Every string field starts as an empty string and stays
 * empty when its source value is null, so serialization never meets a null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AutofillEntry {

    private String uri; 

    private String formAction;
    private String formId; 
    private String formMethod;
    private String inputId;
    private String inputType;
    private String inputName;
    public String inputValue; 
    
    private long lastUsed;
    
    /**
     * inputElement and its form must be non-null, because both are dereferenced before any check.
     */
    public AutofillEntry(String page, InputElement inputElement) {
        initDefaults();
        
        uri = page;
        
        FormElement form = inputElement.form;
        if (form.formAction != null) 
            formAction = form.formAction;
        if (form.formId != null) 
            formId = form.formId;
        if (form.formMethod != null) 
            formMethod = form.formMethod;
        
        if (inputElement.id != null) 
            inputId = inputElement.id;
        if (inputElement.name != null) 
            inputName = inputElement.name;
        if (inputElement.type != null) 
            inputType = inputElement.type;
        if (inputElement.value != null) 
            inputValue = inputElement.value;
        
        lastUsed = System.currentTimeMillis();
    }
    
    private AutofillEntry() {
        initDefaults();
    }
    
    /**
     * Both constructors call this so that no field starts null; writeUTF would throw on a null
     * string.
     */
    private void initDefaults() {
        uri = "";
        formAction = "";
        formId = "";
        formMethod = "";
        inputId = "";
        inputType = "";
        inputName = "";
        inputValue = "";
        lastUsed = System.currentTimeMillis();
    }
	
	/**
	 * Fields are read in exactly the order toBytes writes them. If the data is cut short, the
	 * IOException is swallowed and the fields not yet read keep their empty or current-time
	 * defaults, so a partial entry is still returned.
	 */
	public static AutofillEntry fromBytes(byte[] data) {
	    AutofillEntry e = new AutofillEntry();
	    
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dais = new DataInputStream(bais);
		try {
		    e.lastUsed = dais.readLong();
			e.uri = dais.readUTF();
			e.formAction = dais.readUTF();
			e.formId = dais.readUTF();
			e.formMethod = dais.readUTF();
		    e.inputId = dais.readUTF();
		    e.inputType = dais.readUTF();
		    e.inputName = dais.readUTF();
		    e.inputValue = dais.readUTF();
		} catch (IOException e1) {}
		
		return e;
	}

	public final byte[] toBytes() {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(baos);
	    
	    try{
	        // Layout: an 8-byte lastUsed, then eight strings, each a 2-byte length followed by
	        // modified UTF-8. lastUsed must stay first because AutofillCache.compare reads only
	        // that leading long. If a string encodes to more than 65535 bytes, writeUTF throws,
	        // the exception is swallowed, and the array holds only the fields written before it.
	        dos.writeLong(lastUsed);
		    dos.writeUTF(uri);
		    dos.writeUTF(formAction);
		    dos.writeUTF(formId);
		    dos.writeUTF(formMethod);
		    dos.writeUTF(inputId);
		    dos.writeUTF(inputType);
		    dos.writeUTF(inputName);
		    dos.writeUTF(inputValue);
		    dos.flush();
		} catch (IOException e1) {}
		
		byte[] result = baos.toByteArray();
		return result;
	}
	
	public final String toString() {
	    StringBuffer ret = new StringBuffer();
	    ret.append("uri = ").append(uri).append("\n");
	    ret.append("formAction = ").append(formAction).append("\n");
	    ret.append(" formId = ").append(formId).append("\n");
	    ret.append(" formMethod = ").append(formMethod).append("\n");
	    ret.append(" inputId = ").append(inputId).append("\n");
	    ret.append(" inputType = ").append(inputType).append("\n");
	    ret.append(" inputName = ").append(inputName).append("\n");
	    ret.append(" inputValue = ").append(inputValue).append("\n");
	    ret.append(" last used = ").append(TextUtils.formatDate(lastUsed)).append("\n");
	    return ret.toString();
	}

    /**
     * Returns true if this autofill entry matches the 
     * given arguments. A form element must be of type
     * 'text' or 'password' to be considered an autofill 
     * match.
     */
    public final boolean matches(String uri, InputElement inputElement) {
        // only do autofill's for text and password input elements
        if (!inputElement.type.equals("text") && 
                !inputElement.type.equals("password")) {
            return false;
        }
        // inputElement.type must be non-null, since the test above calls equals on it; that test
        // is case-sensitive, so "TEXT" is rejected.
        FormElement form = inputElement.form;
        // Each identifying field goes to TextUtils.equalsOrBothEmpty along with the stored value,
        // which is "" wherever the source was null. inputValue and lastUsed take no part, so
        // entries that differ only in value match the same inputs.
        if (!TextUtils.equalsOrBothEmpty(uri, this.uri)) return false;
        if (!TextUtils.equalsOrBothEmpty(form.formAction, this.formAction)) return false;
        if (!TextUtils.equalsOrBothEmpty(form.formId, this.formId)) return false;
        if (!TextUtils.equalsOrBothEmpty(form.formMethod, this.formMethod)) return false;
        if (!TextUtils.equalsOrBothEmpty(inputElement.id, this.inputId)) return false;
        if (!TextUtils.equalsOrBothEmpty(inputElement.name, this.inputName)) return false;
        if (!TextUtils.equalsOrBothEmpty(inputElement.type, this.inputType)) return false;
        return true;
    }
}
