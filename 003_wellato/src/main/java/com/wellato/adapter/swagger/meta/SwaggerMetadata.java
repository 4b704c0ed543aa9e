/*
 * Contract for a named metadata node that holds a changeable list of child elements.
 */
package com.wellato.adapter.swagger.meta;

import java.util.List;

public interface SwaggerMetadata {
   
   void setElements(List<Object> elements);

   void addElements(Object element);

   List<Object> getElements();

   String getName();
   
   void setName(String name);

}
