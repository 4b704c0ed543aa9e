/*
 * The single group shown for an OpenAPI 2.0 definition, named by its API title; SwaggerService
 * entries appear under it as children.
 */
package com.wellato.adapter.swagger;

import com.wellato.adapter.annotations.group.GroupType;
import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.param.Mandatory;

import io.swagger.models.Swagger;

@GroupType(children = { SwaggerService.class})
public class SwaggerFile
{

    @Name
    @Mandatory
    private String apiTitle;

    public SwaggerFile()
    {
        // Default Constructor
    }

    // Needs a model with an info block, since the title is read from it.
    public SwaggerFile(Swagger swagger)
    {
        apiTitle = swagger.getInfo().getTitle();
    }

    public String getApiTitle()
    {
        return apiTitle;
    }

    public void setApiTitle(String apiTitle)
    {
        this.apiTitle = apiTitle;
    }

}
