package toolbox.ps.html.parser;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * DOM element types.
 * 
 *
 */
public enum DomElementType {
	BLOCKQUOTE,
	BODY,
	CENTER,
	DIV,
	FORM,
	HTML,
	/** Indicates that a DOM element is leaf. */	
	LEAF,
	TABLE,
	TD,
	TR,
	DL,
	UNKNOWN,
	MERGE_MARKER;
 
	/**
	 * Each constant maps to a name equal to its identifier, and invMap reverses it. A new constant
	 * needs an entry here or getName returns null. getTypeByName is case-sensitive and returns
	 * null for any unlisted name.
	 */
	private static EnumMap<DomElementType, String> map = 
	    new EnumMap<DomElementType, String>(DomElementType.class);
	private static HashMap<String, DomElementType> invMap = 
	    new HashMap<String, DomElementType>();
	
	static {
		map.put(BLOCKQUOTE, "BLOCKQUOTE");    
		map.put(BODY, "BODY");   
		map.put(CENTER, "CENTER");   
		map.put(DIV, "DIV");   
		map.put(FORM, "FORM");  
		map.put(HTML, "HTML");   
		map.put(LEAF, "LEAF");    
		map.put(TABLE, "TABLE");   
		map.put(TD, "TD");    
		map.put(TR, "TR");
		map.put(DL, "DL");     
		map.put(UNKNOWN, "UNKNOWN");
		map.put(MERGE_MARKER, "MERGE_MARKER");
		
		for (DomElementType type : map.keySet()) {
		    invMap.put(map.get(type), type);
		}
	}
	
	/**
	 * Gets DOM element type from a name.
	 * 
	 * @param name a name string
	 * @return the corresponding DOM element type
	 */
	public static DomElementType getTypeByName(String name) {
	    return invMap.get(name);
	}
	
	/**
	 * Gets name of a DOM element type.
	 * @return name of a DOM element type
	 */
	public String getName() {
	    return map.get(this);
	}
}
