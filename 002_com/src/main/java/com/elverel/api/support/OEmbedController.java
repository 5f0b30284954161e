/*
 * Serves oEmbed data at GET /oembed/v1. It checks the public.enabled setting on each request,
 * parses the optional maxwidth and maxheight strings into integers, and hands the url and both
 * sizes to IOEmbedService, whose model is returned as the response body. A disabled setting and
 * unparseable sizes are raised as exceptions, which the two local handlers map to 404 and 400
 * status codes.
 */
package com.elverel.api.support;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.app.vizportal.oembed.IOEmbedService;
import com.elverel.app.vizportal.oembed.OEmbedViewModel;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.io.UnsupportedEncodingException;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(
   teamAlias = "brewpub"
)
@RestController
@ConditionalOnAppConfiguration(
   key = "public.enabled"
)
public class OEmbedController {
   private final IAppConfig m_app;
   private final IOEmbedService m_oEmbedService;

   @Autowired
   public OEmbedController(IAppConfig app, IOEmbedService oEmbedService) {
      this.m_app = app;
      this.m_oEmbedService = oEmbedService;
   }

   @RequestMapping(
      method = {RequestMethod.GET},
      value = {"/oembed/v1"}
   )
   @ResponseBody
   public OEmbedViewModel getOEmbedViewModel(@RequestParam("url") String encodedUrl, @RequestParam(name = "maxheight",required = false) String maxHeightString, @RequestParam(name = "maxwidth",required = false) String maxWidthString) throws UnsupportedEncodingException, MissingDataException {
      // Read on every request, so a false value at request time yields a 404 no matter how the
      // bean came to be created.
      boolean isPublic = this.m_app.getBool("public.enabled");
      if(!isPublic) {
         throw new Return404Exception("");
      } else {
         // null here means the client gave no limit; it becomes Optional.empty() when passed to
         // the service.
         Integer maxWidth = null;
         Integer maxHeight = null;
         if(!Strings.isNullOrEmpty(maxWidthString)) {
            try {
               // Only an absent or empty string is skipped; "abc" or "12.5" throws
               // NumberFormatException and is reported as a bad maxwidth, while any integer,
               // including "-5" or "0", is passed on as it is.
               maxWidth = Integer.valueOf(Integer.parseInt(maxWidthString));
            } catch (NumberFormatException e) {
               throw new InvalidParameterException(CommonErrorCode.NONE, "Invalid maxwidth parameter");
            }
         }

         // Parsed in the same way as maxwidth, with its own error message so the client can tell
         // which parameter failed.
         if(!Strings.isNullOrEmpty(maxHeightString)) {
            try {
               maxHeight = Integer.valueOf(Integer.parseInt(maxHeightString));
            } catch (NumberFormatException e) {
               throw new InvalidParameterException(CommonErrorCode.NONE, "Invalid maxheight parameter");
            }
         }

         // The service takes height before width, the reverse of the parsing order above;
         // encodedUrl is forwarded exactly as received.
         return this.m_oEmbedService.getOEmbedModel(encodedUrl, Optional.ofNullable(maxHeight), Optional.ofNullable(maxWidth));
      }
   }

   /**
    * Turns the parameter errors thrown above into HTTP 400; the handler body is empty, so the
    * status code is all it sets.
    */
   @ResponseStatus(HttpStatus.BAD_REQUEST)
   @ExceptionHandler({InvalidParameterException.class})
   void handleInvalidParameterException(InvalidParameterException ex, HttpServletRequest request, HttpServletResponse response) {
   }

   /**
    * Turns the Return404Exception thrown when public.enabled is false into HTTP 404.
    */
   @ResponseStatus(HttpStatus.NOT_FOUND)
   @ExceptionHandler(
      {Return404Exception.class}
   )
   void handleReturn404Exception(Return404Exception ex, HttpServletRequest request, HttpServletResponse response) {
   }
}
