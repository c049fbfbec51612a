/*
 * Runs a standalone MockMvc over Ctl with JsonParamsMethodArgumentResolver registered. It posts
 * JSON bodies in several forms and expects every one to yield tom:pen3, which needs name bound to
 * tom and the first item to be pen priced 3.
 */
package org.springframework.web.servlet.mvc.method.annotation;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

public class JsonParamsMethodArgumentResolverTest
{
	public static class Item
	{
		public String name;
		public int price;
	}

	public static class Ctl
	{
		@RequestMapping("/list")
		@ResponseBody
		public String list(String name, List<Item> items)
		{
			Item i = items.get(0);
			return name + ":" + i.name + i.price;
		}

		@RequestMapping("/array")
		@ResponseBody
		public String array(String name, Item[] items)
		{
			return name + ":" + items[0].name + items[0].price;
		}

		@RequestMapping("/set")
		@ResponseBody
		public String set(String name, Set<Item> items)
		{
			// Only one item is posted, so the Set's single element is pen.
			Item i = items.iterator().next();
			return name + ":" + i.name + i.price;
		}

		@RequestMapping("/first")
		@ResponseBody
		public String first(List<Item> items)
		{
			// With items as the only parameter, the whole two-element array binds to it: tom, then
			// pen at 3, giving tom:pen3.
			return items.get(0).name + ":" + items.get(1).name + items.get(1).price;
		}
	}

	@Test
	public void bindsObjectPositionalAndSessionForms() throws Exception
	{
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new Ctl()).setCustomArgumentResolvers(new JsonParamsMethodArgumentResolver()).build();
		Item pen = new Item();
		pen.name = "pen";
		pen.price = 3;
		String items = "[{\"name\":\"pen\",\"price\":3}]";
		// The cases cover a named-property object, a positional array, the same object sent to the
		// Item[] endpoint, and $userName$ and $item$ placeholders expected to take the session
		// values. They also cover a two-element array for the lone List, a Set target, and an
		// unknown tag whose value contains $ signs.
		String[][] cases = {{"/list", "{\"name\":\"tom\",\"items\":" + items + "}"}, {"/list", "[\"tom\"," + items + "]"},
				{"/array", "{\"name\":\"tom\",\"items\":" + items + "}"}, {"/list", "{\"name\":\"$userName$\",\"items\":[{\"$item$\"}]}"},
				{"/first", "[{\"name\":\"tom\"}," + items.substring(1)}, {"/set", "{\"name\":\"tom\",\"items\":" + items + "}"},
				{"/list", "{\"name\":\"tom\",\"tag\":\"a$b$c\",\"items\":" + items + "}"}};
		for(String[] c : cases)
		{
			// Every request carries the session attributes userName=tom and item=pen; only the
			// placeholder case depends on them.
			mvc.perform(post(c[0]).contentType(MediaType.APPLICATION_JSON).content(c[1]).sessionAttr("userName", "tom").sessionAttr("item", pen))
					.andExpect(content().string("tom:pen3"));
		}
	}
}
