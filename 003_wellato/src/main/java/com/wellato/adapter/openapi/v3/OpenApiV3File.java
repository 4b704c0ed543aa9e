/*
 * Groups the services of one parsed OpenAPI document under a single node named after the
 * document's title. The OpenAPI constructor reads info.title; the no-argument constructor leaves
 * the name unset.
 */
package com.wellato.adapter.openapi.v3;

import com.wellato.adapter.annotations.group.GroupType;
import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.param.Mandatory;

import io.swagger.v3.oas.models.OpenAPI;

@GroupType(children = {OpenApiV3Service.class})
public class OpenApiV3File {

	@Name
	@Mandatory
	private String apiTitle;

	public OpenApiV3File() {
	}

	public OpenApiV3File(OpenAPI openApi) {
		this.apiTitle = openApi.getInfo().getTitle();
	}

	public String getApiTitle() {
		return apiTitle;
	}

	public void setApiTitle(String apiTitle) {
		this.apiTitle = apiTitle;
	}
}
