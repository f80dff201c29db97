package bea.jolt;

import java.util.Enumeration;

/**
 * Provides an enumeration for TypedBuf field keys of type integer or string.
 * @see		Enumeration
 */

class NamesEnum implements Enumeration
{
private JoltDefinition e_def;
private	Enumeration	e_elements;

//-------------------------------------------------
/**
 * NamesEnum creation method.
 *
 * @param	elements		enumerates VNodes element.
 */
NamesEnum(Enumeration elements, JoltDefinition def)
{
	e_def = def;
	e_elements = elements;
}

//-------------------------------------------------
/**
 * Returns true if more TypedBuf field key elements exist.
 * This method allows for sequencing when used with nextElement().
 *
 * @return	true if the context contains more elements; false otherwise
 */
public boolean hasMoreElements()
{
	return	e_elements.hasMoreElements();
}

//-------------------------------------------------
/**
 * Returns the next element in the enumeration.
 *
 * @return	the next in the enumeration -- integer or String type.
 */
public	Object nextElement()
{
// Every element must be a VNode; anything else throws ClassCastException.
VNode node = (VNode)e_elements.nextElement();

	//
	// Resolve the name from the id when it is not set yet.
	//
	if (node.v_name == null)
	{
		// The resolved name is stored on the node, so later passes over the same node skip
		// id2name.
		node.v_name = e_def.id2name(node.v_id);
	}

	return node.v_name;
}

}
