{
 "hotword": [
  {
   "title": "World cup draw",
   "title_link": "https://www.example.com/search?q=World+cup+draw",
   "news_date": "2026-12-14"
  },
  {
   "title": "New phone launch",
   "title_link": "https://www.example.com/search?q=New+phone+launch",
   "news_date": "2026-12-13"
  },
  {
   "title": "Winter storm",
   "title_link": "https://www.example.com/search?q=Winter+storm",
   "news_date": "2026-12-12"
  },
  {
   "title": "Stock market today",
   "title_link": "https://www.example.com/search?q=Stock+market+today",
   "news_date": "2026-12-14"
  },
  {
   "title": "Movie awards",
   "title_link": "https://www.example.com/search?q=Movie+awards",
   "news_date": "2026-12-13"
  },
  {
   "title": "Election results",
   "title_link": "https://www.example.com/search?q=Election+results",
   "news_date": "2026-12-12"
  },
  {
   "title": "Space station",
   "title_link": "https://www.example.com/search?q=Space+station",
   "news_date": "2026-12-14"
  },
  {
   "title": "Marathon record",
   "title_link": "https://www.example.com/search?q=Marathon+record",
   "news_date": "2026-12-13"
  },
  {
   "title": "Recipe of the week",
   "title_link": "https://www.example.com/search?q=Recipe+of+the+week",
   "news_date": "2026-12-12"
  }
 ]
}
